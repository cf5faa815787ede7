package com.elmetia.widget;

import java.util.ArrayList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * A stack of controllers shown in one container: the top controller's view is visible, those below
 * are kept hidden until the ones above them close.
 */
public class ViewManager {

	private final ViewGroup container;

	/**
	 * Stack order: the last element is on top.
	 */
	private final ArrayList<Controller> controllers = new ArrayList<Controller>();

	public ViewManager(ViewGroup container) {
		this.container = container;
	}

	public Controller getTopController() {
		return controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
	}

	public int getControllerCount() {
		return controllers.size();
	}

	/** Shows the controller on top, the one below going out with the out animation. */
	public void pushController(Context context, Controller controller, Animation in, Animation out) {
		Controller below = getTopController();
		// Added before attach and onShow, so the new controller is already top while they run.
		controllers.add(controller);
		View view = controller.attach(context, this);
		// Added last, so the new view is drawn above the views below it.
		container.addView(view);
		if (in != null) {
			view.startAnimation(in);
		}
		if (below != null) {
			hide(below.getContentView(), out);
			below.onHide(context);
		}
		controller.onShow(context);
	}

	/** Closes the top controller; the one below comes back. */
	public void closeTop(Context context, Animation in, Animation out) {
		Controller top = getTopController();
		if (top == null) {
			return;
		}
		// Removed from the stack first, so next is the new top when its onShow runs.
		controllers.remove(top);
		hide(top.getContentView(), out);
		// Must run before clearContent, which sets the content view to null.
		container.removeView(top.getContentView());
		top.clearContent(context);
		Controller next = getTopController();
		if (next != null) {
			// Reshown because it was set to GONE when it was covered.
			next.getContentView().setVisibility(View.VISIBLE);
			if (in != null) {
				next.getContentView().startAnimation(in);
			}
			next.onShow(context);
		}
	}

	/** Removes a controller that is not on top. */
	public void closeController(Context context, Controller controller) {
		if (controller == getTopController()) {
			// Closing the top through this method uses no animations.
			closeTop(context, null, null);
		} else if (controllers.remove(controller)) {
			container.removeView(controller.getContentView());
			controller.clearContent(context);
		}
	}

	/** Closes every controller and takes the container off the screen. */
	public void closeAll(Context context) {
		// No onHide or removeView per controller. Their views leave the screen with the container,
		// which must have a parent ViewGroup.
		for (Controller controller : controllers) {
			controller.clearContent(context);
		}
		controllers.clear();
		((ViewGroup) container.getParent()).removeView(container);
	}

	private void hide(View view, Animation out) {
		if (out != null) {
			view.startAnimation(out);
		}
		view.setVisibility(View.GONE);
	}
}
