package com.lorribex.adapter;

/**
 * 侧边菜单的站点列表（只被声明为字段，未使用）
 */
public class SitesAdapter {
}
