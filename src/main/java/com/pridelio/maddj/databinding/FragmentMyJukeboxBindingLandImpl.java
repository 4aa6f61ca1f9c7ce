/*
 * Puts a Jukebox into the fragment_my_jukebox views. Title, description and a "PIN: " line fill
 * three TextViews, and the object itself goes to the nested view_my_jukebox binding. Changes never
 * touch views directly. setJukebox and onChangeJukebox record them as bits in mDirtyFlags and
 * request a rebind. executeBindings then consumes the bits and refreshes only the matching views.
 * invalidateAll sets bit 4, which every refresh mask includes, and mDirtyFlags is read and written
 * only under synchronized(this).
 */
package com.pridelio.maddj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pridelio.maddj.BR;

public class FragmentMyJukeboxBindingLandImpl extends FragmentMyJukeboxBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eleven slots in all: the root at 0, views with expressions at 1 to 4, the nested binding
        // at 5, and views located by id at 6 to 10.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // Registers the nested view_my_jukebox layout under parent slot 4, with its binding placed
        // in slot 5.
        sIncludes.setIncludes(4, 
            new String[] {"view_my_jukebox"},
            new int[] {5},
            new int[] {com.pridelio.maddj.R.layout.view_my_jukebox});
        // Views that need lookup by id only. They are mapped to slots 6 to 10 and receive no
        // expression updates.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.pridelio.maddj.R.id.appbar, 6);
        sViewsWithIds.put(com.pridelio.maddj.R.id.collapsing_toolbar, 7);
        sViewsWithIds.put(com.pridelio.maddj.R.id.backdrop, 8);
        sViewsWithIds.put(com.pridelio.maddj.R.id.toolbar, 9);
        sViewsWithIds.put(com.pridelio.maddj.R.id.jukeboxPlay, 10);
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final com.pridelio.maddj.databinding.ViewMyJukeboxBinding mboundView4;
    // variables
    private com.pridelio.maddj.models.binding.Jukebox mJukebox;

    public FragmentMyJukeboxBindingLandImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings produces the slot array that the private constructor casts into fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentMyJukeboxBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 matches the single observed object, the Jukebox, at id 0.
        super(bindingComponent, root, 1
            , (android.support.design.widget.AppBarLayout) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.support.design.widget.CollapsingToolbarLayout) bindings[7]
            , (android.support.design.widget.FloatingActionButton) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.support.design.widget.CoordinatorLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.support.v4.widget.NestedScrollView) bindings[4]
            , (android.support.v7.widget.Toolbar) bindings[9]
            );
        this.jukeboxTitle.setTag(null);
        this.mainContent.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        // This slot holds the nested layout's binding object, not a view.
        this.mboundView4 = (com.pridelio.maddj.databinding.ViewMyJukeboxBinding) bindings[5];
        this.pinButton.setTag(null);
        this.scrollView.setTag(null);
        setRootTag(root);
        // Bit 4 plus a rebind request makes the first pass fill every view, whether or not a
        // Jukebox has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment: any earlier bits are dropped because bit 4 alone already
                // selects every view.
                mDirtyFlags = 0x10L;
        }
        // The nested binding tracks its own flags, so it needs its own invalidate call.
        mboundView4.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work still queued in the nested binding keeps this binding reported as pending.
        if (mboundView4.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
        
            // Jukebox variable id BR.jukebox, also used with notifyPropertyChanged. Unknown ids
            // return false.
            case BR.jukebox : // jukebox
                setJukebox((com.pridelio.maddj.models.binding.Jukebox) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setJukebox(@Nullable com.pridelio.maddj.models.binding.Jukebox Jukebox) {
        // Unhooks the listener from the old Jukebox and hooks it to the new one under local id 0.
        // With null, it is only unhooked.
        updateRegistration(0, Jukebox);
        this.mJukebox = Jukebox;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.jukebox);
        super.requestRebind();
    }
    @Nullable
    public com.pridelio.maddj.models.binding.Jukebox getJukebox() {
        return mJukebox;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Id 0 is the Jukebox from setJukebox. A true result leads to a rebind, and false
            // means the change is ignored.
            case 0 :
                return onChangeJukebox((com.pridelio.maddj.models.binding.Jukebox) object, fieldId);
        }
        return false;
    }
    private boolean onChangeJukebox(com.pridelio.maddj.models.binding.Jukebox Jukebox, int fieldId) {
        switch (fieldId) {
            // Field id BR._all marks the whole object (bit 0). Ids BR.description, BR.pin and
            // BR.title map to bits 1, 2 and 3: description, pin and title in the flag mapping.
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case BR.description: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case BR.pin: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case BR.title: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags inside one lock means bits set during this pass stay
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String jukeboxTitle = null;
        java.lang.String jukeboxDescription = null;
        java.lang.String jukeboxPin = null;
        com.pridelio.maddj.models.binding.Jukebox Jukebox = mJukebox;
        java.lang.String javaLangStringPINJukeboxPin = null;

        // 0x1f spans bits 0 to 4. If none is set, the Jukebox is not read at all.
        if ((dirtyFlags & 0x1fL) != 0) {


            if (((dirtyFlags & 0x19L) != 0)) {
                    if (Jukebox != null) {
                        // read Jukebox.title
                        jukeboxTitle = Jukebox.getTitle();
                    }
            }
            if (((dirtyFlags & 0x13L) != 0)) {
                    if (Jukebox != null) {
                        // read Jukebox.description
                        jukeboxDescription = Jukebox.getDescription();
                    }
            }
            // Mask 0x15 is bits 0, 2 and 4. For example, a pin change sets 0x4. Since 0x4 & 0x15
            // is 0x4, the pin text is rebuilt, but 0x4 & 0x19 and 0x4 & 0x13 are both 0, so title
            // and description keep their text.
            if (((dirtyFlags & 0x15L) != 0)) {


                    // read Jukebox.pin
                    jukeboxPin = (Jukebox != null) ? Jukebox.getPin() : null;
                    // "PIN: " + Jukebox.pin
                    javaLangStringPINJukeboxPin = "PIN: " + jukeboxPin;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {

            // When the Jukebox is null the title stays null, and that null is what reaches
            // setText.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.jukeboxTitle, jukeboxTitle);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, jukeboxDescription);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // Only a replaced Jukebox (bit 0) or a full invalidate (bit 4) passes the object down.
            // Title, description or pin bits alone do not.
            this.mboundView4.setJukebox(Jukebox);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.pinButton, javaLangStringPINJukeboxPin);
        }
        // Flushes the nested binding in the same pass, so both show the same Jukebox state.
        mboundView4.executePendingBindings();
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): jukebox
        flag 1 (0x2L): jukebox.description
        flag 2 (0x4L): jukebox.pin
        flag 3 (0x8L): jukebox.title
        flag 4 (0x10L): null
    flag mapping end*/
}
