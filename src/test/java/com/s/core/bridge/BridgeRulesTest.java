/*
 * Checks three bridge rules. A ModuleBridge queues callbacks that arrive with no listener and
 * replays them in order to the next listener set. Registering a module of the same class replaces
 * the earlier one. SPluginManager holds at most one plugin per class.
 */
package com.s.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.s.core.plugin.SPlugin;
import com.s.core.plugin.SPluginManager;
import com.s.plugin.platform.SPlatformWrapper;
import com.sy.framework.platform.SYSDKPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 回调队列、模块注册的替换、插件按类唯一。
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeRulesTest {

    @Test
    public void callbacksBeforeAListenerAreQueuedInOrder() {
        ModuleBridge bridge = new ModuleBridge() {
            @Override
            protected int getTag() {
                return MODULE_PLATFORM;
            }
        };
        List<Integer> first = new ArrayList<>();
        bridge._callback(1, null);
        bridge._callback(3, null);
        // Setting the listener flushes the queued codes 1 and 3 before the live call with code 5
        // is delivered.
        bridge.setListener((code, result) -> first.add(code));
        bridge._callback(5, null);
        assertEquals(Arrays.asList(1, 3, 5), first);

        // Clearing the listener makes code 7 queue again; it goes to the next listener, not back
        // to the earlier one.
        bridge.setListener(null);
        bridge._callback(7, null);
        List<Integer> second = new ArrayList<>();
        bridge.setListener((code, result) -> second.add(code));
        assertEquals(Arrays.asList(1, 3, 5), first);
        assertEquals(Arrays.asList(7), second);
    }

    @Test
    public void registeringAModuleAgainReplacesIt() {
        SYSDKPlatform replacement = new SYSDKPlatform();
        PluginRegistry.getInstance().register(new SYSDKPlatform());
        PluginRegistry.getInstance().register(replacement);
        assertSame(replacement, PluginRegistry.getInstance().findModule(SYSDKPlatform.class));
        // getInstance finds the registered replacement rather than creating a new module.
        assertSame(replacement, SYSDKPlatform.getInstance());
    }

    @Test
    public void onlyOnePluginOfAClass() {
        SPluginManager manager = SPluginManager.getInstance();
        // Start empty, because the manager is a process-wide singleton.
        manager.unLoadAllPlugins();
        assertTrue(manager.add(SPlatformWrapper.class));
        SPlugin first = manager.getPluginByTag(SPlugin.PLUGIN_PLATFORM);
        // Once the class is present, both a second instance and the class itself are refused, and
        // loading keeps the first instance.
        assertFalse(manager.add(new SPlatformWrapper()));
        assertFalse(manager.add(SPlatformWrapper.class));
        manager.loadAllPlugins();
        assertSame(first, manager.getPluginByClass(SPlatformWrapper.class));
        manager.unLoadAllPlugins();
    }
}
