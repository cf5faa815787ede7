/*
 * Single-method callback that receives its result as an Android Bundle.
 */
package com.zalriro.NormalAdventure;

import android.os.Bundle;

public interface CallbackBundle {

	public abstract void callback(Bundle data);

}
