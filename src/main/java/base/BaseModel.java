/*
 * Base for models that hold a Context and must free their own resources in innerRelease.
 */
package base;

import android.content.Context;

public abstract class BaseModel {
    public final Context context;

    public BaseModel(Context context) {
        this.context = context;
    }

    public abstract void innerRelease();
}
