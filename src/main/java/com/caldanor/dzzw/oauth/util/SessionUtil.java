/*
 * Keeps one OauthCache in the HTTP session under the key sso_IdentityEntry, through a lazily
 * created shared instance. getCache and setCache go through getObject and setObject, which swallow
 * any exception from session access. A failed read therefore looks like a missing cache, and a
 * failed write is lost without notice.
 */
package com.caldanor.dzzw.oauth.util;

import com.caldanor.dzzw.oauth.model.OauthCache;

import javax.servlet.http.HttpServletRequest;

public class SessionUtil {
    private static SessionUtil instance = null;

    /**
     * Being synchronized, this creates only one instance even when several threads call it first
     * at the same time.
     */
    public synchronized static SessionUtil getInstance() {
        if (instance == null) {
            instance = new SessionUtil();
        }
        return instance;
    }

    public OauthCache getCache(HttpServletRequest request) {
        OauthCache entry = null;
        Object o = getObject(request, "sso_IdentityEntry");
        // Any other type stored under the key gives null rather than a ClassCastException.
        if (o != null && o instanceof OauthCache) {
            entry = (OauthCache) o;
        }
        return entry;
    }

    public void setCache(HttpServletRequest request, OauthCache entry) {
        // Under the servlet rules, a null entry removes the attribute.
        setObject(request, "sso_IdentityEntry", entry);
    }

    public Object getObject(HttpServletRequest request, String objname) {
        try {
            // Passing true creates a session if none exists, so even a read can start a new
            // session.
            return request.getSession(true).getAttribute(objname);
        } catch (Exception e) {
            // session not available: treat as absent
        }
        return null;
    }

    public void setObject(HttpServletRequest request, String objname, Object obj) {
        try {
            request.getSession(true).setAttribute(objname, obj);
        } catch (Exception e) {
            // session not available: attribute is silently dropped
        }
    }

}
