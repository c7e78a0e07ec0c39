package com.velnelia.android.nctv.green.activity.map;

import com.baidu.mapapi.search.MKSearchListener;

/**
 * 搜索结果回调接口
 */
public interface MySearchListener extends MKSearchListener
{

}
