package com.ixreno.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixreno.iwaimai.R;

/**
 * 通用对话框
 */
public class AlertDialogUtils {

	/** 询问是否退出,确认后关闭整个应用界面 */
	public static void exitSysDialog(final Context context) {
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.app_name))
		.setMessage("退出爱外卖？")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Activity activity = (Activity) context;
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}
				activity.finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
}
