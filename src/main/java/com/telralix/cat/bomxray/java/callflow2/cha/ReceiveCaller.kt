package com.telralix.cat.bomxray.java.callflow2.cha

import com.telralix.cat.bomxray.java.callflow2.workspace2.WorkspaceMethod

import kotlinx.coroutines.channels.Channel

/** Receive the next method from the queue, suspending until one is available. */
internal suspend inline fun Channel<WorkspaceMethod>.receiveCaller(): WorkspaceMethod = this.receive()
