/*
 * Fills the navigation header's name, email and picture from a User model. When the model reports
 * a value as empty, a default string resource is used instead. Setting the user, or a property
 * change it reports, sets a bit in mDirtyFlags. executeBindings then clears those bits under the
 * lock, reads only the matching properties and updates only the matching views. The picture is
 * passed as a string to User.loadImage rather than set directly, and bind checks the root's tag
 * before constructing.
 */
package com.pridelio.maddj.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridelio.maddj.BR;
import com.pridelio.maddj.R;
import com.pridelio.maddj.models.binding.User;

public class ViewNavHeaderMainBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = null;

    // views
    private final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView useremail;
    public final de.hdodenhof.circleimageview.CircleImageView userimage;
    public final android.widget.TextView username;
    // variables
    private User mUser;

    public ViewNavHeaderMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Four slots: 0 is the root, 1 the image, 2 the name and 3 the email. Each one takes a
        // bound value, so each has its tag cleared.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.useremail = (android.widget.TextView) bindings[3];
        this.useremail.setTag(null);
        this.userimage = (de.hdodenhof.circleimageview.CircleImageView) bindings[1];
        this.userimage.setTag(null);
        this.username = (android.widget.TextView) bindings[2];
        this.username.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x10 is part of each mask (0x13, 0x15 and 0x19), so the next bind refreshes the
                // image, name and email together.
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
        // Any id other than BR.user returns false and changes nothing. A value of the wrong type
        // throws ClassCastException at the cast.
        boolean variableSet = true;
        switch (variableId) {
            case BR.user :
                setUser((User) variable);
                break;
            default :
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setUser(User User) {
        // Registers for property changes on the new user under local id 0, so later changes arrive
        // at onFieldChange.
        updateRegistration(0, User);
        this.mUser = User;
        synchronized(this) {
            // Bit 0 is in every mask, so a new user rewrites all three views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }
    public User getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0 is ever registered, so any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeUser((User) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId BR._all marks the whole user (bit 0). The other ids each mark one property; for
     * example, BR.image sets 0x2, which only the image mask 0x13 matches.
     */
    private boolean onChangeUser(User User, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.image) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.email) {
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
            // Copying and clearing under the lock keeps a change made during this pass from being
            // lost; that change schedules another bind instead.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String androidStringDefaultUserImageUserImageUrl = null;
        java.lang.String androidStringDefaultUserEmailUserEmail = null;
        java.lang.String androidStringDefaultUserNameUserName = null;
        java.lang.String userEmail = null;
        boolean userEmailIsEmpty = false;
        java.lang.String userName = null;
        boolean userIsEmptyUserName = false;
        java.lang.String userImageUrl = null;
        boolean userIsEmptyUserImageUrl = false;
        // With a null user no property is read and each emptiness flag stays false, so null
        // values, not the defaults, reach the views.
        com.pridelio.maddj.models.binding.User user = mUser;

        if ((dirtyFlags & 0x1fL) != 0) {
            // The name mask 0x15 is 0x10 | 0x4 | 0x1. The name is read and passed to user.isEmpty,
            // and that result decides between the name and the default.
            if ((dirtyFlags & 0x15L) != 0) {
                if (user != null) {
                    // read user.name
                    userName = user.getName();
                }
                if (user != null) {
                    // read user.isEmpty(user.name)
                    userIsEmptyUserName = user.isEmpty(userName);
                }
                // Records which branch was taken only in the local copy. These higher bits are not
                // written back to mDirtyFlags.
                if((dirtyFlags & 0x15L) != 0) {
                    if(userIsEmptyUserName) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            }
            // The image mask 0x13 matches a new user, a full invalidate or an image change (0x2).
            if ((dirtyFlags & 0x13L) != 0) {
                if (user != null) {
                    // read user.image
                    userImageUrl = user.getImage();
                }
                if (user != null) {
                    // read user.isEmpty(user.image)
                    userIsEmptyUserImageUrl = user.isEmpty(userImageUrl);
                }
                if((dirtyFlags & 0x13L) != 0) {
                    if(userIsEmptyUserImageUrl) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
            }
            // The email mask 0x19 matches a new user, a full invalidate or an email change (0x8).
            if ((dirtyFlags & 0x19L) != 0) {
                if (user != null) {
                    // read user.email
                    userEmail = user.getEmail();
                }
                if (user != null) {
                    // read user.isEmpty(user.email)
                    userEmailIsEmpty = user.isEmpty(userEmail);
                }
                if((dirtyFlags & 0x19L) != 0) {
                    if(userEmailIsEmpty) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
            }
        }
        // For example, if isEmpty reports the image as empty, the default_user_image string from
        // the root view's resources is used; otherwise the user's value passes through unchanged.
        if ((dirtyFlags & 0x13L) != 0) {
                // read user.isEmpty(user.image) ? @string/default_user_image : user.image
                androidStringDefaultUserImageUserImageUrl = ((userIsEmptyUserImageUrl) ? (getRoot().getResources().getString(R.string.default_user_image)) : (userImageUrl));
        }
        if ((dirtyFlags & 0x19L) != 0) {
                // read user.isEmpty(user.email) ? @string/default_user_email : user.email
                androidStringDefaultUserEmailUserEmail = ((userEmailIsEmpty) ? (getRoot().getResources().getString(R.string.default_user_email)) : (userEmail));
        }
        if ((dirtyFlags & 0x15L) != 0) {
                // read user.isEmpty(user.name) ? @string/default_user_name : user.name
                androidStringDefaultUserNameUserName = ((userIsEmptyUserName) ? (getRoot().getResources().getString(R.string.default_user_name)) : (userName));
        }
        // Each view is written only when its mask matched, so an email change (0x8) updates the
        // email text alone.
        if ((dirtyFlags & 0x19L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.useremail, androidStringDefaultUserEmailUserEmail);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // The chosen string goes to the model's static loadImage, which receives the image
            // view to fill.
            com.pridelio.maddj.models.binding.User.loadImage(this.userimage, androidStringDefaultUserImageUserImageUrl);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.username, androidStringDefaultUserNameUserName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    public static ViewNavHeaderMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ViewNavHeaderMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ViewNavHeaderMainBinding)DataBindingUtil.<ViewNavHeaderMainBinding>inflate(inflater, com.pridelio.maddj.R.layout.view_nav_header_main, root, attachToRoot, bindingComponent);
    }
    public static ViewNavHeaderMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ViewNavHeaderMainBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the view is not attached, and then passes it through bind
        // for the tag check.
        return bind(inflater.inflate(com.pridelio.maddj.R.layout.view_nav_header_main, null, false), bindingComponent);
    }
    public static ViewNavHeaderMainBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ViewNavHeaderMainBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag; any other view is rejected with a
        // RuntimeException that includes the tag it found.
        if (!"layout/view_nav_header_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewNavHeaderMainBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): user
        flag 1 (0x2L): user.image
        flag 2 (0x4L): user.name
        flag 3 (0x8L): user.email
        flag 4 (0x10L): null
        flag 5 (0x20L): user.isEmpty(user.image) false
        flag 6 (0x40L): user.isEmpty(user.image) true
        flag 7 (0x80L): user.isEmpty(user.email) false
        flag 8 (0x100L): user.isEmpty(user.email) true
        flag 9 (0x200L): user.isEmpty(user.name) false
        flag 10 (0x400L): user.isEmpty(user.name) true
    flag mapping end*/
}
