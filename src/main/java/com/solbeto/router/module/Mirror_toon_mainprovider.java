/*
 * Routes path strings to public methods of a MainProvider instance so that callers can reach them
 * by path rather than by direct reference. The constructor builds a lookup table with three
 * entries per route: the reflected Method, its parameter names and its parameter type names.
 * invoke hands the path, the supplied parameters, the instance and that table to ModuleDelegater,
 * and each call goes through that delegate.
 */
package com.solbeto.router.module;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.syvero.toon.business.main.presenter.MainProvider;
import com.solbeto.router.ParamsWrapper;
import com.solbeto.router.interfaces.IMirror;

import java.util.HashMap;

public final class Mirror_toon_mainprovider implements IMirror {
    /**
     * Field initializers run before the constructor body, so this instance exists before any
     * method lookup happens. Every stored Method is later called on this one shared object.
     * Class.newInstance passes on any exception thrown by the no-argument constructor, which makes
     * creating the mirror fail.
     */
    private final Object original = MainProvider.class.newInstance();
    /**
     * Each key is a route path with a _METHOD, _AGRS or _TYPES suffix, and the raw map stores the
     * Method object and plain strings together.
     */
    private final HashMap mapping = new HashMap();

    /**
     * getMethod finds only public methods, so a renamed method or changed signature throws
     * NoSuchMethodException and no mirror is created.
     */
    public Mirror_toon_mainprovider() throws Exception {

        mapping.put("/openmainactivity_METHOD", original.getClass().getMethod("openMainActivity" ,Context.class));
        mapping.put("/openmainactivity_AGRS", "context");
        mapping.put("/openmainactivity_TYPES", "android.content.Context");

        mapping.put("/openmainactivityforuri_METHOD", original.getClass().getMethod("openMainActivity" ,Context.class,Uri.class));
        mapping.put("/openmainactivityforuri_AGRS", "context,uri");
        mapping.put("/openmainactivityforuri_TYPES", "android.content.Context,android.net.Uri");

        mapping.put("/openmainactivityformenu_METHOD", original.getClass().getMethod("openMainActivityFromMenu" ,Context.class,int.class));
        mapping.put("/openmainactivityformenu_AGRS", "context,index");
        mapping.put("/openmainactivityformenu_TYPES", "android.content.Context,int");

        // The names and types line up by position with the Method's parameters: context is
        // Context, index is int, feedId is String and cardType is String.
        mapping.put("/openmainactivityforfeedid_METHOD", original.getClass().getMethod("openMainActivity" ,Context.class,int.class,String.class,String.class));
        mapping.put("/openmainactivityforfeedid_AGRS", "context,index,feedId,cardType");
        mapping.put("/openmainactivityforfeedid_TYPES", "android.content.Context,int,java.lang.String,java.lang.String");

        mapping.put("/openmainactivityiscleartask_METHOD", original.getClass().getMethod("openMainActivity" ,Context.class,int.class,String.class,String.class,boolean.class));
        mapping.put("/openmainactivityiscleartask_AGRS", "context,index,feedId,cardType,isClearTask");
        mapping.put("/openmainactivityiscleartask_TYPES", "android.content.Context,int,java.lang.String,java.lang.String,boolean");

        mapping.put("/openmainactivityforanim_METHOD", original.getClass().getMethod("openMainActivityForAnim" ,Context.class,Bundle.class));
        mapping.put("/openmainactivityforanim_AGRS", "context,bundle");
        mapping.put("/openmainactivityforanim_TYPES", "android.content.Context,android.os.Bundle");

        // This route has the same parameter names and types as the route above but a different
        // target method, so callers can reach each one only through its own path.
        mapping.put("/openmainactivityforbundle_METHOD", original.getClass().getMethod("openMainActivity" ,Context.class,Bundle.class));
        mapping.put("/openmainactivityforbundle_AGRS", "context,bundle");
        mapping.put("/openmainactivityforbundle_TYPES", "android.content.Context,android.os.Bundle");

        // Methods with no parameters keep empty name and type entries so that every route has the
        // same three keys.
        mapping.put("/initdb_METHOD", original.getClass().getMethod("initDB" ));
        mapping.put("/initdb_AGRS", "");
        mapping.put("/initdb_TYPES", "");

        mapping.put("/isexistmainactivity_METHOD", original.getClass().getMethod("isExistMainActivity" ));
        mapping.put("/isexistmainactivity_AGRS", "");
        mapping.put("/isexistmainactivity_TYPES", "");

        mapping.put("/initcustomservice_METHOD", original.getClass().getMethod("initCustomService" ));
        mapping.put("/initcustomservice_AGRS", "");
        mapping.put("/initcustomservice_TYPES", "");

        mapping.put("/startloaddataservice_METHOD", original.getClass().getMethod("startLoadDataService" ,Context.class,String.class));
        mapping.put("/startloaddataservice_AGRS", "context,executeType");
        mapping.put("/startloaddataservice_TYPES", "android.content.Context,java.lang.String");

        mapping.put("/stoploaddataservice_METHOD", original.getClass().getMethod("stopLoadDataService" ,Context.class));
        mapping.put("/stoploaddataservice_AGRS", "context");
        mapping.put("/stoploaddataservice_TYPES", "android.content.Context");

    }

    /**
     * Passes its inputs on unchanged, so how entries are matched and how exceptions surface is up
     * to ModuleDelegater.
     */
    public final void invoke(String path, ParamsWrapper paramsWrapper) throws Exception {
        ModuleDelegater.invoke(path, paramsWrapper, original, mapping);
    }
}
