/*
 * Builds a JSON summary of the container's enabled jobs and prints it to standard output.
 * syncJobExtraInfo stores the container and then runs createJobExtraInfo, which reads the
 * container's job list and, for each enabled job type, the matching jobs from getJobsByLibID. The
 * container must already hold received jobs; otherwise each entry's jobs array is empty.
 */
package de.evbelor.net.bmx.jobs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobInfo;

import java.util.ArrayList;

/**
 * The Class BMXJobExtraInfo.
 */
public class BMXJobExtraInfo {

    /** The jobcontainer. */
    private BMXJobContainer jobcontainer;

    /**
     * Sync job extra info.
     * 
     * @param jobContainer
     *            the job containter
     */
    public void syncJobExtraInfo(final BMXJobContainer jobContainer) {
        this.jobcontainer = jobContainer;
        // The field must be set first, since createJobExtraInfo reads only the field, not a
        // parameter.
        createJobExtraInfo();
    }

    /**
     * Creates the job extra info and prints it to System.out.
     */
    private void createJobExtraInfo() {
        JsonObject object = new JsonObject();
        object.addProperty("version", 1);
        object.addProperty("lastChange", 0);
        JsonArray jobList = new JsonArray();
        object.add("jobList", jobList);

        for (BMXJobInfo jobInfo : jobcontainer.getJobList().getEnabledJobs()) {
            JsonObject xml = new JsonObject();

            JsonObject libId = new JsonObject();
            libId.addProperty("main", jobInfo.getLibId().getMain());
            libId.addProperty("id", jobInfo.getLibId().getID());
            libId.addProperty("version", jobInfo.getLibId().getVersion());

            xml.add("libId", libId);
            xml.addProperty("name", jobInfo.toString());
            JsonArray jobs = new JsonArray();

            // The jobs come back filtered to this library ID and the inclusive version range,
            // sorted by name ignoring case.
            ArrayList<BMXBasicJobData> bmxJobs = jobcontainer.getJobsByLibID(jobInfo.getLibId(),
                    jobInfo.getMinVersion(), jobInfo.getMaxVersion());
            for (BMXBasicJobData job : bmxJobs) {
                JsonObject ele = new JsonObject();
                ele.addProperty("name", job.getName());
                // Each job gets the current time as lastChange, while the top-level lastChange
                // stays 0.
                ele.addProperty("lastChange", System.currentTimeMillis());
                ele.addProperty("title", job.getName());
                ele.addProperty("comment", "Comment.....");
                jobs.add(ele);
            }

            xml.add("jobs", jobs);
            jobList.add(xml);
        }

        System.out.println(object);
    }
}
