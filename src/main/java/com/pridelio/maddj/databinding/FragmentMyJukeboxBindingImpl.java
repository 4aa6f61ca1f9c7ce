/*
 * Keeps one Jukebox shown in the fragment_my_jukebox views. Its title and description go into two
 * TextViews, its pin goes into a third with a "PIN: " prefix, and the whole object is passed to
 * the included view_my_jukebox binding. setJukebox and the listener on the Jukebox only set bits
 * in mDirtyFlags and request a rebind. executeBindings later takes those bits and updates only the
 * views they cover. Bit 4, set by invalidateAll, refreshes everything.
 */
package com.pridelio.maddj.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pridelio.maddj.BR;

public class FragmentMyJukeboxBindingImpl extends FragmentMyJukeboxBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The binding array has eleven slots: slot 0 is the root, slots 1 to 4 are views with
        // bound expressions, slot 5 is the include's binding, and slots 6 to 10 are views found by
        // id.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // The view_my_jukebox include sits inside the view in slot 4 (the NestedScrollView), and
        // its binding object goes into slot 5.
        sIncludes.setIncludes(4, 
            new String[] {"view_my_jukebox"},
            new int[] {5},
            new int[] {com.pridelio.maddj.R.layout.view_my_jukebox});
        // These views have ids only and no bound expressions, so they fill slots 6 to 10 and
        // nothing else.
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

    public FragmentMyJukeboxBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills the 11-slot array. The private constructor
        // then unpacks that array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentMyJukeboxBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed objects. Only the Jukebox is observed, under local field
        // id 0.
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
        // Slot 5 holds a binding object, not a View.
        this.mboundView4 = (com.pridelio.maddj.databinding.ViewMyJukeboxBinding) bindings[5];
        this.pinButton.setTag(null);
        this.scrollView.setTag(null);
        setRootTag(root);
        // Sets bit 4 and schedules a pass, so every view is filled even before setJukebox is
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is a plain assignment, not an OR. Pending bits are replaced by bit 4, and
                // every update mask in executeBindings includes bit 4.
                mDirtyFlags = 0x10L;
        }
        // The include keeps its own flags, so it has to be invalidated on its own.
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
        // Pending work in the include counts as pending here, even when this binding's own flags
        // are clear.
        if (mboundView4.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
        
            // BR.jukebox is the jukebox variable id, the same id sent to notifyPropertyChanged.
            // Other ids return false.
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
        // Moves the property listener under local id 0 from the previous Jukebox to this one.
        // Passing null only removes it.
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
            // Local id 0 is the Jukebox registered in setJukebox. Returning true triggers a
            // rebind, and false ignores the change.
            case 0 :
                return onChangeJukebox((com.pridelio.maddj.models.binding.Jukebox) object, fieldId);
        }
        return false;
    }
    private boolean onChangeJukebox(com.pridelio.maddj.models.binding.Jukebox Jukebox, int fieldId) {
        switch (fieldId) {
            // Field id BR._all sets bit 0, which rebinds everything. Ids BR.description, BR.pin and
            // BR.title set bits 1, 2 and 3, which the flag mapping lists as description, pin and
            // title.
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
            // Reads and clears the flags in one locked step. A change that arrives during the pass
            // sets new bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String jukeboxTitle = null;
        java.lang.String jukeboxDescription = null;
        java.lang.String jukeboxPin = null;
        com.pridelio.maddj.models.binding.Jukebox Jukebox = mJukebox;
        java.lang.String javaLangStringPINJukeboxPin = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // Mask 0x19 is bits 0, 3 and 4. For example, a title change sets 0x8. Since 0x8 & 0x19
            // is 0x8, the title is read again, but 0x8 & 0x13 and 0x8 & 0x15 are both 0, so
            // description and pin are skipped.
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
            // This read also runs when the Jukebox is null. Java string concatenation then gives
            // "PIN: null".
            if (((dirtyFlags & 0x15L) != 0)) {


                    // read Jukebox.pin
                    jukeboxPin = (Jukebox != null) ? Jukebox.getPin() : null;
                    // "PIN: " + Jukebox.pin
                    javaLangStringPINJukeboxPin = "PIN: " + jukeboxPin;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.jukeboxTitle, jukeboxTitle);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, jukeboxDescription);
        }
        // The object is passed on only when the Jukebox is replaced (bit 0) or everything is
        // invalidated (bit 4).
        if ((dirtyFlags & 0x11L) != 0) {

            this.mboundView4.setJukebox(Jukebox);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.pinButton, javaLangStringPINJukeboxPin);
        }
        // Runs the include's pending work in this same pass, so both bindings reflect the same
        // Jukebox.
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
