/*
 * Binds a Jukebox model to the three access switches of the my-jukebox layout, so that each
 * switch's checked state follows one boolean property. Setting the model, or a property change
 * reported by it, sets a bit in mDirtyFlags and asks for a rebind. executeBindings then takes and
 * clears those bits under the object's lock and rewrites only the switches whose mask matches.
 * bind checks the root's tag and then constructs the binding, which looks up all views and
 * schedules a first full bind. The image, title, container and spinner views are only looked up
 * for callers and get no bound values.
 */
package com.pridelio.maddj.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridelio.maddj.BR;
import com.pridelio.maddj.R;
import com.pridelio.maddj.models.binding.Jukebox;

public class ViewMyJukeboxBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps view ids to slots in the array that mapBindings returns, starting at slot 4. Slots 0 to
     * 3 hold the root and the three switches, which the constructor reads without an id entry.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.providerImage, 4);
        sViewsWithIds.put(R.id.providerSpinner, 5);
        sViewsWithIds.put(R.id.queueModeImage, 6);
        sViewsWithIds.put(R.id.queueModeSpinner, 7);
        sViewsWithIds.put(R.id.pinAccessContainer, 8);
        sViewsWithIds.put(R.id.pinAccessImage, 9);
        sViewsWithIds.put(R.id.pinAccessTitle, 10);
        sViewsWithIds.put(R.id.authAccessContainer, 11);
        sViewsWithIds.put(R.id.identificationImage, 12);
        sViewsWithIds.put(R.id.identificationTitle, 13);
        sViewsWithIds.put(R.id.mediaControlAccessContainer, 14);
        sViewsWithIds.put(R.id.mediaControlImage, 15);
        sViewsWithIds.put(R.id.mediaControlTitle, 16);
    }
    // views
    public final RelativeLayout authAccessContainer;
    public final ImageView identificationImage;
    public final SwitchCompat identificationSwitch;
    public final TextView identificationTitle;
    public final RelativeLayout mediaControlAccessContainer;
    public final ImageView mediaControlImage;
    public final SwitchCompat mediaControlSwitch;
    public final TextView mediaControlTitle;
    public final LinearLayout myJukeboxContainer;
    public final RelativeLayout pinAccessContainer;
    public final ImageView pinAccessImage;
    public final TextView pinAccessTitle;
    public final SwitchCompat pinSwitch;
    public final ImageView providerImage;
    public final Spinner providerSpinner;
    public final ImageView queueModeImage;
    public final Spinner queueModeSpinner;
    // variables
    private Jukebox mJukebox;

    /**
     * The 1 passed to super is the count of observed objects and matches the single local id 0
     * used for the jukebox. The 17 is the total number of view slots, 0 through 16.
     */
    public ViewMyJukeboxBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
        this.authAccessContainer = (android.widget.RelativeLayout) bindings[11];
        this.identificationImage = (android.widget.ImageView) bindings[12];
        this.identificationSwitch = (android.support.v7.widget.SwitchCompat) bindings[2];
        // Only the views that receive values (slots 0 to 3) have their tags cleared once they are
        // found; the other views keep their tags.
        this.identificationSwitch.setTag(null);
        this.identificationTitle = (android.widget.TextView) bindings[13];
        this.mediaControlAccessContainer = (android.widget.RelativeLayout) bindings[14];
        this.mediaControlImage = (android.widget.ImageView) bindings[15];
        this.mediaControlSwitch = (android.support.v7.widget.SwitchCompat) bindings[3];
        this.mediaControlSwitch.setTag(null);
        this.mediaControlTitle = (android.widget.TextView) bindings[16];
        this.myJukeboxContainer = (android.widget.LinearLayout) bindings[0];
        this.myJukeboxContainer.setTag(null);
        this.pinAccessContainer = (android.widget.RelativeLayout) bindings[8];
        this.pinAccessImage = (android.widget.ImageView) bindings[9];
        this.pinAccessTitle = (android.widget.TextView) bindings[10];
        this.pinSwitch = (android.support.v7.widget.SwitchCompat) bindings[1];
        this.pinSwitch.setTag(null);
        this.providerImage = (android.widget.ImageView) bindings[4];
        this.providerSpinner = (android.widget.Spinner) bindings[5];
        this.queueModeImage = (android.widget.ImageView) bindings[6];
        this.queueModeSpinner = (android.widget.Spinner) bindings[7];
        // Stores this binding on the root view so that code holding the view can find it later.
        setRootTag(root);
        // This must run after every field is assigned, because the bind it schedules writes to the
        // switch fields.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x10 is part of each mask (0x13, 0x15 and 0x19), so the next bind rewrites every
                // switch. Plain assignment is enough here because 0x10 alone already triggers all
                // three writes.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for any id other than BR.jukebox, so the caller can tell the variable
        // belongs elsewhere. A value of the wrong type throws ClassCastException at the cast.
        boolean variableSet = true;
        switch (variableId) {
            case BR.jukebox :
                setJukebox((Jukebox) variable);
                break;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setJukebox(Jukebox Jukebox) {
        // Registers for property changes on the new model under local id 0, so later changes come
        // back through onFieldChange with that id.
        updateRegistration(0, Jukebox);
        this.mJukebox = Jukebox;
        synchronized(this) {
            // Bit 0 is in every mask, so a new model refreshes all three switches; for example,
            // 0x1 & 0x13 is nonzero.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.jukebox);
        super.requestRebind();
    }
    public Jukebox getJukebox() {
        return mJukebox;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0 is ever registered, so any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeJukebox((Jukebox) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId BR._all means the whole object changed, so it sets bit 0 and refreshes every switch.
     * The other ids each set one property bit; for example, BR.requirePin sets 0x2 and only the pin
     * switch is rewritten. An unknown id returns false and causes no rebind.
     */
    private boolean onChangeJukebox(Jukebox Jukebox, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.requirePin) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.requireIdentification) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.allowMediaControl) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags inside the lock means a change that arrives during
            // this bind sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean jukeboxRequirePin = false;
        boolean jukeboxAllowMediaControl = false;
        boolean jukeboxRequireIdentification = false;
        com.pridelio.maddj.models.binding.Jukebox jukebox = mJukebox;

        // Each inner mask is bits 0 and 4 plus one property bit, for example 0x13 = 0x10 | 0x2 |
        // 0x1 for requirePin. A null jukebox leaves the value false, so that switch is shown
        // unchecked.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x13L) != 0) {
                if (jukebox != null) {
                    // read jukebox.requirePin
                    jukeboxRequirePin = jukebox.isRequirePin();
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (jukebox != null) {
                    // read jukebox.allowMediaControl
                    jukeboxAllowMediaControl = jukebox.isAllowMediaControl();
                }
            }
            if ((dirtyFlags & 0x15L) != 0) {
                if (jukebox != null) {
                    // read jukebox.requireIdentification
                    jukeboxRequireIdentification = jukebox.isRequireIdentification();
                }
            }
        }
        // Writes happen only where a mask matched. A requireIdentification change (0x4) leaves the
        // other switches alone, because 0x4 & 0x19 and 0x4 & 0x13 are both 0.
        if ((dirtyFlags & 0x15L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.identificationSwitch, jukeboxRequireIdentification);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mediaControlSwitch, jukeboxAllowMediaControl);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.pinSwitch, jukeboxRequirePin);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Uses the default binding component; the overloads that take a component let callers supply
     * their own adapters.
     */
    public static ViewMyJukeboxBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewMyJukeboxBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ViewMyJukeboxBinding)DataBindingUtil.<ViewMyJukeboxBinding>inflate(inflater, com.pridelio.maddj.R.layout.view_my_jukebox, root, attachToRoot, bindingComponent);
    }
    public static ViewMyJukeboxBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewMyJukeboxBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the view is never attached, and then checks it through
        // bind.
        return bind(inflater.inflate(com.pridelio.maddj.R.layout.view_my_jukebox, null, false), bindingComponent);
    }
    public static ViewMyJukeboxBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewMyJukeboxBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag. Any other view, including a root from a
        // different layout, is rejected with a RuntimeException.
        if (!"layout/view_my_jukebox_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewMyJukeboxBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): jukebox
        flag 1 (0x2L): jukebox.requirePin
        flag 2 (0x4L): jukebox.requireIdentification
        flag 3 (0x8L): jukebox.allowMediaControl
        flag 4 (0x10L): null
    flag mapping end*/
}
