/*
 * Subclass of the push SDK's PushService that adds no behaviour and gives the app its own service
 * class.
 */
package com.dalvalia.getui.embed.service;

import com.igexin.sdk.PushService;

public class GTPushService extends PushService {

    public GTPushService() {
        super();
    }
}
