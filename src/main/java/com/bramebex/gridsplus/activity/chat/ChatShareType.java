/*
 * Constants naming the kinds of content a chat can share; no behavior.
 */
package com.bramebex.gridsplus.activity.chat;

public enum ChatShareType {
    IMAGE(), CAMERA(), FILE(), TASK(), PROJECT(), APPROVAL()
}
