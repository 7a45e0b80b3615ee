package de.evbelor.net.bmx.jobs;

import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.LibID;
import de.evbelor.net.bmx.BrabeNixHandler;
import de.evbelor.net.bmx.BMXListenerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The Class BMXJobContainer.
 */
public class BMXJobContainer extends BMXListenerAdapter {
    /** The jobs. */
    private ArrayList<BMXBasicJobData> jobs;
    /** The connection handler. */
    private final BrabeNixHandler connectionHandler;
    /** The job list. */
    private final BMXJobList jobList;
    /** The auto possibility finished. */
    private boolean autoPossibilityFinished = false;
    /** The auto liste finished. */
    private boolean autoListeFinished = false;
    /** The receivers. */
    private final ArrayList<BMXJobReceiver> receivers;

    /**
     * Instantiates a new bMX job container.
     * 
     * @param connectionHandler the connection handler
     */
    public BMXJobContainer(final BrabeNixHandler connectionHandler) {
        super();
        this.jobs = new ArrayList<BMXBasicJobData>();
        this.receivers = new ArrayList<BMXJobReceiver>();
        this.connectionHandler = connectionHandler;
        this.jobList = new BMXJobList();
        this.connectionHandler.getBrabeNix().addBMXListener(this);
    }

    /**
     * Inits the.
     */
    public void init() {
        this.jobs.clear();
        this.jobList.clear();
        this.autoPossibilityFinished = false;
        this.autoListeFinished = false;
        this.connectionHandler.sendPacket(BMXPackets.constructAutoPossibility());
    }

    /**
     * Adds the receiver.
     * 
     * @param receiver the receiver
     */
    public void addReceiver(final BMXJobReceiver receiver) {
        receivers.add(receiver);
    }

    /**
     * Removes the receiver.
     * 
     * @param receiver the receiver
     */
    public void removeReceiver(final BMXJobReceiver receiver) {
        if (receiver != null) {
            receivers.remove(receiver);
        }
    }

    /**
     * searches for all task with the specified LibID.
     * 
     * @param libID
     *            the job library ID.
     * @param versionFrom
     *            filter for version
     * @param versionTo
     *            filter for version
     * @return List of {@link BMXBasicJobData}
     */
    public ArrayList<BMXBasicJobData> getJobsByLibID(final LibID libID, final int versionFrom, final int versionTo) {
        ArrayList<BMXBasicJobData> ret = new ArrayList<BMXBasicJobData>();
        for (BMXBasicJobData job : jobs) {
            LibID jobLibID = job.getLibID();

            if (jobLibID.equalsLibID(libID) && jobLibID.getVersion() >= versionFrom
                    && jobLibID.getVersion() <= versionTo) {
                ret.add(job);
            }
        }

        Collections.sort(ret, new Comparator<BMXBasicJobData>() {

            @Override
            public int compare(final BMXBasicJobData o1, final BMXBasicJobData o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        return ret;
    }

    /**
     * Gets the job list.
     * 
     * @return the job list
     */
    public BMXJobList getJobList() {
        return jobList;
    }

    /**
     * Auto possibility finished.
     * 
     * @return true, if successful
     */
    public boolean autoPossibilityFinished() {
        return autoPossibilityFinished;
    }

    /**
     * Auto liste finished.
     * 
     * @return true, if successful
     */
    public boolean autoListeFinished() {
        return autoListeFinished;
    }

    /**
     * Out get auto item.
     * 
     * @param jobData the job data
     */
    public void outGetAutoItem(final BMXBasicJobData jobData) {
        connectionHandler.sendPacket(BMXPackets.constructGetAutoItem(jobData));
    }

    /**
     * Out add auto item.
     * 
     * @param jobData the job data
     */
    public void outAddAutoItem(final BMXJobData jobData) {
        connectionHandler.sendPacket(BMXPackets.constructAddAutoItem(jobData));
    }

    /**
     * Out store auto item.
     * 
     * @param jobData the job data
     */
    public void outStoreAutoItem(final BMXJobData jobData) {
        connectionHandler.sendPacket(BMXPackets.constructStoreAutoItem(jobData));
    }

    /**
     * Out delete auto item.
     * 
     * @param jobData the job data
     */
    public void outDeleteAutoItem(final BMXBasicJobData jobData) {
        connectionHandler.sendPacket(BMXPackets.constructDeleteAutoItem(jobData));
    }

    /*
     * (non-Javadoc)
     * 
     * @seede.evbelor.net.bmx.BMXListenerAdapter#getAutoPossibility(de.pelravan.globals.jobdata.LibID,
     * java.lang.String)
     */
    @Override
    public void getAutoPossibility(final LibID libid, final String name) {
        if (libid.equalsAll(new LibID(0, 0, 0))) {
            connectionHandler.sendPacket(BMXPackets.constructAutoListe());
            autoPossibilityFinished = true;

            for (BMXJobReceiver recv : receivers) {
                recv.autoPossibilityFinished();
            }
        } else {
            jobList.getAutoPossibility(libid, name);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @seede.evbelor.net.bmx.BMXListenerAdapter#getAutoListe(de.pelravan.globals.jobdata.
     * BMXBasicJobData)
     */
    @Override
    public void getAutoListe(final BMXBasicJobData jobData) {
        if (jobData.getLibID().equalsAll(new LibID(0, 0, 0))) {
            if (!jobData.getName().isEmpty()) {
                return;
            }
            autoListeFinished = true;
            for (BMXJobReceiver recv : receivers) {
                recv.autoListeFinished();
            }
        } else {
            jobs.add(jobData);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.evbelor.net.bmx.BMXListenerAdapter#getAutoItem(de.pelravan.globals.jobdata.BMXJobData)
     */
    @Override
    public void getAutoItem(final BMXJobData jobData) {
        for (BMXJobReceiver recv : receivers) {
            recv.inGetAutoItem(jobData);
        }
        fireAutoListeChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.evbelor.net.bmx.BMXListenerAdapter#addAutoItem(byte[], java.lang.String)
     */
    @Override
    public void addAutoItem(final byte[] data, final String name) {
        int index = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16)
                | ((data[3] & 0xFF) << 24);

        for (BMXJobReceiver recv : receivers) {
            recv.inAddAutoItem(index, name);
        }
        fireAutoListeChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.evbelor.net.bmx.BMXListenerAdapter#storeAutoItem(byte[], java.lang.String)
     */
    @Override
    public void storeAutoItem(final byte[] data, final String name) {
        int index = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16)
                | ((data[3] & 0xFF) << 24);

        for (BMXJobReceiver recv : receivers) {
            recv.inStoreAutoItem(index, name);
        }
        fireAutoListeChanged();
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.evbelor.net.bmx.BMXListenerAdapter#deleteAutoItem(byte[], java.lang.String)
     */
    @Override
    public void deleteAutoItem(final byte[] data, final String name) {
        int index = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16)
                | ((data[3] & 0xFF) << 24);

        for (BMXJobReceiver recv : receivers) {
            recv.inDeleteAutoItem(index, name);
        }
        fireAutoListeChanged();
    }

    /**
     * Fire auto liste changed.
     */
    private void fireAutoListeChanged() {
        for (BMXJobReceiver recv : receivers) {
            recv.autoListeChanged();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.evbelor.net.bmx.BMXListenerAdapter#changeAutoItem()
     */
    @Override
    public void changeAutoItem() {
        if (autoListeFinished) {
            autoListeFinished = false;
            jobs = new ArrayList<BMXBasicJobData>();
            connectionHandler.sendPacket(BMXPackets.constructAutoListe());
        }
    }
}
