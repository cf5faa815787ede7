/*
 * Base view state that keeps a shown flag, toggled by show and hide, with empty lifecycle and
 * animation hooks for subclasses to override. Every animation getter here yields null unless a
 * subclass overrides it.
 */
package com.elmetia.friends;

import android.view.animation.Animation;

public abstract class ViewBase {
	/**
	 * Starts true, so a new view counts as shown before show is ever called.
	 */
	private boolean shown = true;
	/**
	 * Defaults to false and is never set here, so isAnimationEnabled returns false unless a
	 * subclass sets it.
	 */
	protected boolean enabled;

    /**
     * 是否显示
     */
    public boolean isShown() {
        return this.shown;
    }

    /**
     * 设置显示时启动动画
     *
     * @param inAnimation 启动动画
     */
    public void setShowAnimation(Animation inAnimation) {
    }

    /**
     * 获取显示时启动动画
     */
    public Animation getShowAnimation() {
        // setShowAnimation stores nothing, so this returns getDefaultAnimation, which is null
        // here.
        return getDefaultAnimation();
    }

    /**
     * 默认动画
     */
    public Animation getDefaultAnimation() {
        return null;
    }

    /**
     * 设置隐藏时启动动画
     *
     * @param outAnimation 启动动画
     */
    public void setHideAnimation(Animation outAnimation) {
    }

    /**
     * 获取隐藏时启动动画
     */
    public Animation getHideAnimation() {
        return null;
    }

    /**
     * 隐藏视图
     */
    public void hide() {
        // Only the flag changes; onHide and the animation methods are not called.
        this.shown = false;
    }

    public void show() {
        this.shown = true;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onEnter() {
    }

    protected void onExit() {
    }

    /**
     * 创建显示动画
     */
    protected Animation createShowAnimation() {
        return null;
    }

    protected Animation createHideAnimation() {
        return null;
    }

    /** Animations run only while enabled is set. */
    protected boolean isAnimationEnabled() {
        return enabled;
    }

    public void startShowAnimation() {
    }

    public void startHideAnimation() {
    }

    public void clearAnimation() {
    }
}
