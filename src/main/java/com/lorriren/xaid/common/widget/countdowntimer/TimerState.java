package com.lorriren.xaid.common.widget.countdowntimer;

/**
 * Whether a countdown is running.
 */
public enum TimerState {
    START, FINISH
}
