/*
 * Loads the available likes for one group and reports back through the AddLikesView callbacks.
 * beginLoadLikes wraps WebApiClient.getAvailableLikes in a WebApiResponseTask and hands it to
 * ControllerBase with addTask before executing it. The listener removes the task with removeTask
 * once the load completes.
 */
package com.galvezo.legacy.library.controllers;

import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;

public class AddLikesController extends ControllerBase {

    //region view interface

    public interface AddLikesView {
        void onSuccess(EventGroup[] items);

        void onFail(String reason);
    }
    //endregion

    private final AddLikesView mView;

    public AddLikesController(AddLikesView view) {
        mView = view;
    }

    public void beginLoadLikes(final String groupId) {
        final WebApiResponseTask<EventGroup[]> task = new WebApiResponseTask<EventGroup[]>() {
            @Override
            public EventGroup[] getResponse() {
                return WebApiClient.getAvailableLikes(groupId);
            }
        };

        task.registerListener(new WebApiResponseTaskListener<EventGroup[]>() {
            @Override
            public void onLoadComplete(Integer responseCode, EventGroup[] response) {
                removeTask(task);
                // Null and empty results both go to onFail, with different messages, so onSuccess
                // always receives at least one group; the response code is not inspected.
                if (response == null) {
                    mView.onFail("Error getting data");
                } else {
                    if (response.length == 0) {
                        mView.onFail("Empty data returned");
                    } else {
                        mView.onSuccess(response);
                    }
                }
            }
        });

        addTask(task);
        task.execute();
    }
}
