/*
 * Callbacks for job work: completion notices for job types, the job list and list changes, and
 * index-plus-name notices for added, stored and deleted jobs.
 */
package de.evbelor.net.bmx.jobs;

import de.pelravan.globals.jobdata.BMXJobData;

/**
 * Receives the job events of a BMXJobContainer.
 */
public interface BMXJobReceiver {

    void autoPossibilityFinished();

    void autoListeFinished();

    void inGetAutoItem(BMXJobData jobData);

    void inAddAutoItem(int index, String name);

    void inStoreAutoItem(int index, String name);

    void inDeleteAutoItem(int index, String name);

    void autoListeChanged();
}
