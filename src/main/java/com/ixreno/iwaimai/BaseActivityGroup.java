package com.ixreno.iwaimai;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import java.util.Stack;

/**
 * 每个tab的页面容器:页面显示在containerFlipper中,stack记录打开页面的顺序,返回键回到上一页
 */
public class BaseActivityGroup extends ActivityGroup {

	protected ViewFlipper containerFlipper;
	protected Stack<String> stack = new Stack<String>();

	/**
	 * 在本tab中打开页面;同一id再次打开时按新的intent重建页面
	 */
	public void switchActivity(String id, Intent intent, int inAnim, int outAnim) {
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = getLocalActivityManager().startActivity(id, intent).getDecorView();
		stack.remove(id);
		stack.push(id);
		show(view, inAnim, outAnim);
	}

	/** 回到上一页 */
	public void back() {
		if (stack.size() <= 1) {
			return;
		}
		getLocalActivityManager().destroyActivity(stack.pop(), true);
		String id = stack.peek();
		Activity previous = getLocalActivityManager().getActivity(id);
		Intent intent = new Intent(previous.getIntent());
		intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
		show(getLocalActivityManager().startActivity(id, intent).getDecorView(),
				R.anim.push_left_in, R.anim.push_left_out);
	}

	private void show(View view, int inAnim, int outAnim) {
		if (inAnim != -1 && outAnim != -1) {
			containerFlipper.setInAnimation(AnimationUtils.loadAnimation(this, inAnim));
			containerFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, outAnim));
		}
		containerFlipper.removeAllViews();
		containerFlipper.addView(view);
		containerFlipper.setDisplayedChild(0);
	}

	/** 返回键先交给本tab处理,而不是由当前页面关闭自己 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				onKeyDown(event.getKeyCode(), event);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
