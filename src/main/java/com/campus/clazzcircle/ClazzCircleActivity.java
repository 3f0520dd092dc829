package com.campus.clazzcircle;

import com.mx.garrano.activity.DiscoverActivity;

/**
 * 班级圈（菜单 circle / oper_circle_send 进入）：与首页“发现”页签的班级圈是同一个界面，
 * 以独立页面打开。
 */
public class ClazzCircleActivity extends DiscoverActivity {
}
