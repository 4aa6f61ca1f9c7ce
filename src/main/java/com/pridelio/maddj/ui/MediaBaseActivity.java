/*
 * Abstract base for media activities, with one static broadcast flag that starts false and is
 * shared by all instances.
 */
package com.pridelio.maddj.ui;

import com.pridelio.maddj.DebuggableActivity;

public abstract class MediaBaseActivity extends DebuggableActivity
{
    protected static boolean shouldBroadcast = false;

    public MediaBaseActivity()
    {
        super();
    }

}
