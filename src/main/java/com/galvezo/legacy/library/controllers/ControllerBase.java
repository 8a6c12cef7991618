package com.galvezo.legacy.library.controllers;

import com.galvezo.legacy.library.webapi.WebApiResponseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the tasks a controller has running, so that onDestroy can cancel them and no result reaches
 * a destroyed view.
 */
public abstract class ControllerBase {

    private final List<WebApiResponseTask<?>> mTasks = new ArrayList<WebApiResponseTask<?>>();

    protected void addTask(WebApiResponseTask<?> task) {
        mTasks.add(task);
    }

    protected void removeTask(WebApiResponseTask<?> task) {
        mTasks.remove(task);
    }

    public void onDestroy() {
        for (WebApiResponseTask<?> task : mTasks) {
            task.cancel(true);
        }
        mTasks.clear();
    }
}
