/*
 * Passes plugin callbacks to an SYSDKListener and calls plugin methods by name through reflection.
 * Callbacks that arrive while no listener is set are queued as CallbackEntry objects. They are
 * replayed in arrival order when a non-null listener is set, or when the next callback arrives.
 * Subclasses supply getTag, and getPluginTag maps it to the tag used to fetch the SPlugin from
 * SPluginManager on every call. Reflection errors are printed and swallowed, so callers see them
 * only as false, null or a call that did nothing.
 */
package com.s.core.bridge;

import com.s.core.callback.CallbackEntry;
import com.s.core.plugin.SPlugin;
import com.s.core.plugin.SPluginManager;
import com.sy.framework.SYSDKListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ModuleBridge {

	/**
	 * Module tags returned by getTag; getPluginTag maps each one to its SPlugin tag.
	 */
	protected static final int MODULE_PLATFORM        = 0;
	protected static final int MODULE_SHARE	  	= 1;

	private SYSDKListener m_listener;
	/**
	 * Holds callbacks received while the listener is null; it is emptied after each replay.
	 */
	private List<CallbackEntry> callBackCaches;

	public ModuleBridge() {
		callBackCaches = new ArrayList<CallbackEntry>();
	}

	/**
	 * Setting null detaches the listener, so later callbacks are queued again.
	 */
	public void setListener(SYSDKListener listener) {
		m_listener = listener;

		if (listener != null) {
			runCallBackCaches();
		}
	}

	/**
	 * Delivers the queued entries in arrival order, then clears the list so no entry is delivered
	 * twice.
	 */
	private void runCallBackCaches() {
		if (callBackCaches != null && callBackCaches.size() > 0) {
			for (CallbackEntry entry : callBackCaches) {
				m_listener.onCallBack(entry.code, entry.params);
			}
			callBackCaches.clear();
		}
	}

	public void _callback(int code, Map<String, String> attrs) {
		if (m_listener == null) {
			callBackCaches.add(new CallbackEntry(code, attrs));
		}
		else {
			// Older queued entries are flushed first, so the listener sees callbacks in the order
			// they arrived.
			runCallBackCaches();
			m_listener.onCallBack(code, attrs);
		}
	}

	/**
	 * 获得Tag
	 */
	protected abstract int getTag();

	/**
	 * Maps the module tag to a plugin tag; any other tag gives -1, which getPluginByTag is then asked
	 * for.
	 */
	private int getPluginTag() {
		int pluginTag = -1;
		switch (getTag()) {
			case MODULE_PLATFORM:
				pluginTag = SPlugin.PLUGIN_PLATFORM;
				break;
			case MODULE_SHARE:
				pluginTag = SPlugin.PLUGIN_SHARE;
				break;
			default:
				break;
		}
		return pluginTag;
	}

	/**
	 * 插件是否实现Function
	 */
	public boolean isFunctionSupported(String function) {
		// Looks only for a public method with no parameters, inherited ones included; with no
		// plugin for the tag, method stays null and the result is false.
		SPlugin pIns = SPluginManager.getInstance().getPluginByTag(
				getPluginTag());
		Method method = null;
		if (null != pIns) {
			try {
				method = pIns.getClass().getMethod(function);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return false;
			}
		}
		return null != method;
	}

	/**
	 * 插件是否实现Function
	 */
	public boolean isFunctionSupported(String function, Class<?>... parameterTypes) {
		// Delegates to getMethod, so a missing plugin and a missing method both give false.
		Method method = getMethod(function, parameterTypes);
		return null != method;
	}

	/**
	 * 调用插件的某个Function
	 */
	public void callFunction(String function) {
		// The plugin and method are looked up again after the check; an exception thrown inside
		// the plugin method arrives wrapped in InvocationTargetException and is only printed.
		if (isFunctionSupported(function)) {
			SPlugin pIns = SPluginManager.getInstance().getPluginByTag(getPluginTag());
			if (null != pIns) {
				Method method;
				try {
					method = pIns.getClass().getMethod(function);
					method.invoke(pIns);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取插件的Method
	 */
	public Method getMethod(String functionName, Class<?>... parameterTypes) {
		SPlugin pIns = SPluginManager.getInstance().getPluginByTag(getPluginTag());
		if (null != pIns) {
			try {
				// parameterTypes must match the declared types exactly, e.g. int.class does not
				// match an Integer parameter.
				return pIns.getClass().getMethod(functionName, parameterTypes);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * 调用插件的某个Function
	 */
	public void callFunction(Method method, Object... args) {
		// The plugin is fetched again for each call; args must fit the method's parameters, and
		// invoke unboxes wrappers for primitive ones.
		if (null != method) {
			SPlugin pIns = SPluginManager.getInstance().getPluginByTag(getPluginTag());
			try {
				method.invoke(pIns, args);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

}
