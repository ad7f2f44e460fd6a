/*
 * Maps an input to a launch Intent and an activity result to an output, with an optional
 * synchronous shortcut.
 */
package result;

import android.content.Intent;

import androidx.activity.ComponentActivity;

public abstract class ResultContract<I, O> {


    public abstract Intent createIntent(I input);

    /**
     * Returns null by default; subclasses override it to supply a result without launching.
     */
    public SynchronousResult getSynchronousResult(ComponentActivity context, I input) {
        return null;
    }

    public abstract O parseResult(int resultCode, Intent intent);

}
