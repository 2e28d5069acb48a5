/*
 * Walks the player through Android runtime permission requests one permission at a time for the
 * current Unity activity, then reports success to the caller's listener. The public
 * showPermissions(listener) builds the pending list from needPermissions, skipping a non-core
 * permission if a denial has been stored for it. The private showPermissions() then requests the
 * head of that list. The host must pass Android's permission results to
 * onRequestPermissionsResult, which updates the list and calls showPermissions() again. All state
 * is static and shared: the activity, the pending list, the permission in flight and a
 * SharedPreferences file of denial flags.
 */
package com.gallano.comsdk.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mch.gamesdk.api.listener.InitCallBackLister;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * Null until showPermissions(listener) sets it from UnityPlayer.currentActivity; every check,
     * request and dialog here uses it.
     */
    public static Activity context;//当前activity
    private static InitCallBackLister _callBackLister=null;
    public static final int PERMISSION_REQUEST_CODE = 200;
    private static final String lackClosePermissionsTip = "当前应用缺少必要权限，如缺少【访问媒体内容和文件权限】，应用将无法加载储存游戏资料，无法确保更新资源成功存储到手机客户端，无法正常运行应用。";
    /**
     * Assigned in showPermissions(listener), so the record methods need that call first; a key
     * holds 1 once a denial is stored and 0 after it is cleared.
     */
    protected static SharedPreferences actReferences;
    /**
     * Queue of permissions still to settle: the head is requested next, and an entry leaves when
     * granted or, for a non-core permission, when refused.
     */
    protected static List<String> actCheckPermissions=new ArrayList<>();
    /**
     * Permission whose request is in flight; empty means none, so the next showPermissions() picks
     * a new head from the queue.
     */
    protected static String curCheckPermission="";
    /**
     * isStartCheck keeps the private showPermissions() inert until the public entry runs; isFinish
     * is set once onSuccess fires, after which later results change nothing.
     */
    protected static boolean isStartCheck=false;
    protected static boolean isFinish=false;
    //检测权限
    private static final String[] needPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    //检测权限--用户设置永远拒绝会导致应用无法运行的权限
    private static final String[] needAlwayPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    //显示权限
    public static void showPermissions(InitCallBackLister backListener) {
        isStartCheck=true;
        context= UnityPlayer.currentActivity;
        actReferences = UnityPlayer.currentActivity.getSharedPreferences("permissionAlwayDenied", Context.MODE_PRIVATE);
        _callBackLister=backListener;
        // Example: with both storage permissions granted and READ_PHONE_STATE missing but flagged
        // as denied, nothing is queued and onSuccess fires at once.
        for(int i=0;i<needPermissions.length;i++){
            String permission=needPermissions[i];
            if(!isHadPermission(permission)){
                Log.d("PermissionShow","CheckPermissions--------------"+permission);
                // Core permissions are queued even after a stored denial, so the user is always
                // asked for them again.
                if(isNeedAlwayPermission(permission)){
                    actCheckPermissions.add(permission);
                }else{
                    //不是核心权限--判断看用户是否拒绝过
                    if(!isRecordAlwayDeniedPermission(permission)){
                        actCheckPermissions.add(permission);
                    }
                }
            }
        }
        if(actCheckPermissions.size() <= 0){
            isFinish=true;
            _callBackLister.onSuccess();
        }else{
            showPermissions();
        }
    }

    //显示权限
    private static void showPermissions(){
        // Guards stop a stray permission result from restarting the flow before setup or after
        // success.
        if(!isStartCheck){return;}
        if(isFinish){return;}
        //检测是否显示过了权限
        if(curCheckPermission.equals("")){
            //找出需要显示的权限
            String showPermissions="";
            int nSize=actCheckPermissions.size();
            Log.d("MCSDK","actCheckPermissions--------------"+actCheckPermissions.toString());
            // Runs at most the starting size times while removing from index 0, dropping heads
            // granted meanwhile; with [WRITE, READ] and WRITE already granted, WRITE is removed
            // and READ is requested.
            for(int i=0;i<nSize;i++){
                if(actCheckPermissions.size()>0){
                    Log.d("MCSDK","actCheckPermissions.get(0)--------------"+actCheckPermissions.get(0));
                    if(!isHadPermission(actCheckPermissions.get(0))){
                        showPermissions=actCheckPermissions.get(0);
                        break;
                    }else{
                        actCheckPermissions.remove(0);
                    }
                }
            }
            // Empty here means every queued permission turned out to be granted.
            if(showPermissions.equals("")){
                isFinish=true;
                _callBackLister.onSuccess();
            }else{
                curCheckPermission=showPermissions;
                requestPermission(curCheckPermission);
            }
        }else{
            // Reached when a result left the permission in flight; a core permission that is still
            // missing gets either the settings dialog or an explanation followed by a fresh
            // request.
            if(!isHadPermission(curCheckPermission)){
                if(!isNeedAlwayPermission(curCheckPermission)){
                    return;
                }
                // With no rationale to show, a system prompt would not appear again, so only the
                // settings dialog, whose buttons open settings or finish the activity, can help.
                if(isAlwayDeniedPermission(curCheckPermission)){
                    showRequestSettingDialog(lackClosePermissionsTip);
                }else{
                    AlertDialog.Builder dialogBuilder=getDialogBuilder();
                    //设置提示内容
                    dialogBuilder.setMessage(lackClosePermissionsTip);
                    //设置确定按钮事件
                    dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clearing first makes the recursive call treat the same core
                            // permission, still at the queue head, as new and request it again.
                            curCheckPermission="";
                            showPermissions();
                        }
                    });
                    //产生一个Dilog对象便于显示
                    dialogBuilder.create().show();
                }
            }else{
                curCheckPermission="";
                showPermissions();
            }
        }
    }

    public static boolean isNeedAlwayPermission(String permission){
        for(int i=0;i<needAlwayPermissions.length;i++){
            if(needAlwayPermissions[i].equals(permission)){
                return true;
            }
        }
        return false;
    }

    //检测是否拥有权限
    public static boolean isHadPermission(String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    //检测权限是否永远拒绝掉了
    public static boolean isAlwayDeniedPermission(String permission){
        // Android also returns false here for a permission that has never been requested, so this
        // reports true in that case too.
        if(ActivityCompat.shouldShowRequestPermissionRationale(context,permission)){
            return false;
        }else{
            return true;
        }
    }

    public static boolean isAlertWindowOpen(){
        // Below API 23, or if the check throws, the method reports the overlay as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try{
                return Settings.canDrawOverlays(UnityPlayer.currentActivity);
            }catch(Exception e){
                Log.e("MCSDK", Log.getStackTraceString(e));
            }
        }
        return true;
    }

    public static void requestPermission(String permission){
        // Always uses code 200, which onRequestPermissionsResult requires before it acts.
        ActivityCompat.requestPermissions(context, new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    public static AlertDialog.Builder getDialogBuilder(){
        AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialogBuilder.setTitle("提示");
        // Not cancelable, so the user must press one of the buttons.
        dialogBuilder.setCancelable(false);
        return dialogBuilder;
    }

    public static void showRequestSettingDialog(String message){
        AlertDialog.Builder dialogBuilder=getDialogBuilder();
        //设置提示内容
        dialogBuilder.setMessage(message);
        //设置确定按钮事件
        dialogBuilder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goSettingView();
            }
        });
        dialogBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.finish();
            }
        });
        dialogBuilder.create().show();
    }
    /**
     * Same as showRequestSettingDialog except that the negative button only dismisses instead of
     * finishing the activity.
     */
    public static void showRequestSettingDialogNotClose(String message){
        AlertDialog.Builder dialogBuilder=getDialogBuilder();
        //设置提示内容
        dialogBuilder.setMessage(message);
        //设置确定按钮事件
        dialogBuilder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goSettingView();
            }
        });
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    public static void goSettingView(){
        PermissionGoSetting.start(context);
    }

    public static String getIsVoiceLock(){
        // Returns "" when allowed and "lock" otherwise, with the side effects of getIsVoiceOpen.
        return PermissionUtil.getIsVoiceOpen() ? "" : "lock";
    }

    //获取语音权限
    public static boolean getIsVoiceOpen(){
        if(isHadPermission(Manifest.permission.RECORD_AUDIO)){
            return true;
        }else{
            // A stored denial leads to the settings dialog instead of a system prompt; either way
            // false is returned now, so a later call sees the grant.
            if(isRecordAlwayDeniedPermission(Manifest.permission.RECORD_AUDIO)){
                //永远拒绝了--弹出窗口引到设置
                showRequestSettingDialogNotClose("录音需要设置语音权限，请前往设置界面设置");
                return false;
            }else {
                requestPermission(Manifest.permission.RECORD_AUDIO);
                return false;
            }
        }
    }
    public static String getIsCameraLock(){
        // "" or "lock" from getIsCameraOpen.
        return PermissionUtil.getIsCameraOpen() ? "" : "lock";
    }
    //检查相机权限
    public static boolean getIsCameraOpen(){
        Log.d("PermissionUtil","MCPhotoUtil 检查相机权限");
        return true;
    }
    public static boolean isRecordAlwayDeniedPermission(String permission){
        // Default 0 means a permission never recorded counts as not denied.
        return actReferences.getInt(permission,0) ==1;
    }
    public static void setRecordAlwayDeniedPermission(String permission){
        // Writes only when the value changes.
        if(!isRecordAlwayDeniedPermission(permission)){
            actReferences.edit().putInt(permission, 1).apply();
        }
    }
    public static void clearRecordAlwayDeniedPermission(String permission){
        if(isRecordAlwayDeniedPermission(permission)){
            actReferences.edit().putInt(permission, 0).apply();
        }
    }

    //清除检测列表中的某项
    private static void ClearRecordPermission(String permission){
        int nSize=actCheckPermissions.size();
        // Removes the first match only; the loop breaks right after removal, so the shrinking list
        // is not indexed past its end.
        for(int i=0;i<nSize;i++){
            if(actCheckPermissions.get(i).equals(permission)){
                actCheckPermissions.remove(i);
                break;
            }
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //判断是不是我们请求的权限--如果是的是的我们进行回调处理
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                String permission=permissions[i];
                Log.d("MCSDK","onRequestPermissionsResult--------------"+permission+"  "+grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    //允许了权限
                    PermissionUtil.clearRecordAlwayDeniedPermission(permission);
                    ClearRecordPermission(permission);
                    curCheckPermission="";
                } else{
                    //不允许此权限,记录永远拒绝,非核心权限跳过此次的权限申请
                    if(isAlwayDeniedPermission(permission)){
                        PermissionUtil.setRecordAlwayDeniedPermission(permission);
                    }
                    if(!isNeedAlwayPermission(permission)){
                        ClearRecordPermission(permission);
                        curCheckPermission="";
                    }
                }
            }
            // Continues with the next queued permission or finishes once the queue empties.
            showPermissions();
        }
    }
}
