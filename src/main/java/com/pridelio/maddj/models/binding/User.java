/*
 * Holds a user's name, email, image URL, id and OAuth code as a data-binding observable, with
 * setters that notify their BR properties. It also supplies the imageUrl binding adapter, which
 * loads a URL into a CircleImageView through Glide. A helper reports whether a given string is
 * null or empty.
 */
package com.pridelio.maddj.models.binding;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.pridelio.maddj.BR;
import com.pridelio.maddj.util.LogUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class User extends BaseObservable {

    public String name;
    public String image;
    public String email;
    public String id;
    public String oauthCode;

    public User() {
    }

    /**
     * Assigns the fields directly, so no change notifications fire, and id and oauthCode stay
     * null.
     */
    public User(String name, String email, String image) {
        this.name = name;
        this.email = email;
        this.image = image;
    }

    @Bindable
    public String getName() {
        return name;
    }

    @Bindable
    public String getImage() {
        return image;
    }

    @Bindable
    public String getEmail() {
        return email;
    }

    @Bindable
    public String getId() {
        return id;
    }

    @Bindable
    public String getOauthCode() {
        return oauthCode;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(BR.name);
    }

    public void setOauthCode(String oauthCode) {
        this.oauthCode = oauthCode;
        notifyPropertyChanged(BR.oauthCode);
    }

    public void setId(String id) {
        this.id = id;
        notifyPropertyChanged(BR.id);
    }

    public void setEmail(String email) {
        this.email = email;
        notifyPropertyChanged(BR.email);
    }

    public void setImage(String image) {
        this.image = image;
        notifyPropertyChanged(BR.image);
    }


    /**
     * Static, so data binding can call it for any CircleImageView whose layout sets the imageUrl
     * attribute. Glide loads the URL with a cross-fade into that view.
     */
    @BindingAdapter({"imageUrl"})
    public static void loadImage(CircleImageView imageView, String url) {
        LogUtils.LOGI("DataBinding_User", "loadImage called");
        Glide.with(imageView.getContext())
                .load(url)
                .crossFade()
                .into(imageView);
    }

    /**
     * Reads none of this object's fields. It only tests the string passed in.
     */
    public boolean isEmpty(String data) {
        return TextUtils.isEmpty(data);
    }
}
