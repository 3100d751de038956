package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK: the app only declares a field of this type, so it has no
 * members.
 */
public class PushAgent {
}
