package com.evbevan.www.bean;

/**
 * 栅格
 *
 */
public class Locker {
}
