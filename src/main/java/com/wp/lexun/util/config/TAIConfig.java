/*
 * String settings stored by key: getString falls back to defValue when the key is absent, and
 * setString stores a value.
 */
package com.wp.lexun.util.config;

/**
 * 配置读写
 */
public interface TAIConfig {

	String getString(String key, String defValue);

	void setString(String key, String value);
}
