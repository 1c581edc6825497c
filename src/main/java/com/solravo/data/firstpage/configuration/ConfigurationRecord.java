/*
 * Holds the value string of one cloud Configuration entry, as filled by LeanCloudConfigLoader.
 */
package com.solravo.data.firstpage.configuration;

/**
 * 功能：云端配置记录（键值）
 */
public class ConfigurationRecord {
    public String value;
}
