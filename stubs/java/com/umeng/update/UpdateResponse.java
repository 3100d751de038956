package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's answer; with no update server there is never an update to
 * describe.
 */
public class UpdateResponse {
}
