package com.bumptech.glide;

import android.content.Context;

import com.AT.PomodoroTimer.timer.glide.BFAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Written by hand in place of the class Glide's annotation processor generates for the app's
 * {@code @GlideModule}: Glide looks this class up by name to apply BFAppGlideModule.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final BFAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        // Glide passes a context, but this module doesn't need it.
        appGlideModule = new BFAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    /**
     * Whether manifest modules are read is left to BFAppGlideModule.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    /**
     * Package-private, matching the base class, which is why this class sits in Glide's own
     * package. Nothing is excluded.
     */
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
