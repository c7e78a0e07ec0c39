/*
 * Wraps one Context to give screens shared UI helpers: themed alert and progress dialogs, toasts,
 * activity launches, storage and network checks, and program shutdown. Dialog themes come from
 * getDialogTheme, which picks a Holo style on newer SDKs. Shutdown runs in a fixed order:
 * confirming doExit, or pressing OK in showMsg, calls doLogOut, which calls
 * ActivityStackControlUtil.finishProgram and then exit, which opens the home screen and ends the
 * process. Progress dialogs are handed back to callers, who close them with overProgressDialog.
 */
package util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

/**
 * 实现非网络业务操作
 */
public class CommonUtil {
    /**
     * Every method uses this for windows, services and launches, so the dialog helpers need a
     * context that can host windows, such as an Activity.
     */
    private Context context;

    public CommonUtil(Context context) {
        this.context = context;
    }

    //根据SDK版本返回dialog样式 , isLight = true 使用Light风格，否则使用默认Theme_Dialog风格。
    public int getDialogTheme(boolean isLight) {
        // Holo themes exist from API 11 on, so older devices get Theme_Dialog whatever isLight is;
        // for example, API 10 with isLight true returns Theme_Dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (isLight) {
                return android.R.style.Theme_Holo_Light_Dialog;
            } else {
                return android.R.style.Theme_Holo_Dialog;
            }

        } else {
            return android.R.style.Theme_Dialog;
        }

    }

    //退出界面
    public void doExit() {
        Dialog builder = new AlertDialog.Builder(new ContextThemeWrapper(context, getDialogTheme(true)))
                .setTitle(Html.fromHtml("提醒"))
                .setMessage(Html.fromHtml("您确认要退出吗?"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        doLogOut();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // The negative button only closes the dialog; nothing else runs.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .create();
        builder.setCanceledOnTouchOutside(true);
        builder.show();
    }

    //彻底退出系统
    public void exit() {

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
        System.gc();
        // Ends the process at once, so nothing after this call runs.
        System.exit(0);
    }

    //检查是否存在SD卡
    public boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    //检查网络
    public boolean checkNetWork() {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // first; the result is true only when the network is both available and connected.
        if (info != null && info.isAvailable() && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    //退出程序
    private void doLogOut() {
        // Runs before exit because exit ends the process, and nothing after it would run.
        ActivityStackControlUtil.finishProgram();
        this.exit();
    }

    //显示进度条
    public ProgressDialog showProg(String title, String msg) {
        // Uses the plain context rather than the themed wrapper that showProgressDialog uses;
        // being cancelable lets the back key dismiss it.
        ProgressDialog progressDialog = ProgressDialog.show(context, title, msg, true);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        return progressDialog;
    }

    public ProgressDialog showProgressDialog(String msg) {
        ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(context, getDialogTheme(true)));
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
        return progressDialog;
    }

    public ProgressDialog showProgressDialog(String msg, boolean flag) {
        ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(context, getDialogTheme(true)));
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        // With flag false, the back key cannot close the dialog, so it stays up until
        // overProgressDialog dismisses it.
        progressDialog.setCancelable(flag);
        progressDialog.show();
        return progressDialog;
    }

    //关闭进度条
    public void overProgressDialog(ProgressDialog progressDialog) {
        // Callers may pass a dialog that is null or already dismissed; both cases are skipped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //短暂显示消息
    public void shortToast(String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    //界面跳转(不传递参数)
    public void startMyActivity(Class myclass) {
        Intent intent = new Intent(context, myclass);
        context.startActivity(intent);
    }


    //封装对话框
    public void showMsg(CharSequence title, CharSequence content) {
        Dialog builder = new AlertDialog.Builder(new ContextThemeWrapper(context, getDialogTheme(true)))
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Pressing OK also ends the program through doLogOut, the same way
                        // confirming doExit does.
                        doLogOut();
                    }
                })
                .create();
        builder.setCanceledOnTouchOutside(true);
        builder.show();
    }
}
