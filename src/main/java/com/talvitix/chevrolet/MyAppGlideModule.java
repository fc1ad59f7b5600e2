/*
 * Empty module whose annotation triggers Glide's generated API for this app.
 */
package com.talvitix.chevrolet;

import com.bumptech.glide.module.AppGlideModule;

@com.bumptech.glide.annotation.GlideModule
public final class MyAppGlideModule extends AppGlideModule {
    //AppGlideModule是为了使用GlideRequest时用

}
