/*
 * Watches the JVM's old-generation heap pool through JMX and tells registered listeners when
 * memory runs short. setPercentageUsageThreshold arms the pool's usage and collection-usage
 * thresholds. Each constructed instance then receives the MemoryMXBean's threshold notifications,
 * logs the used, threshold and max figures in megabytes, and calls its listeners. The pool is
 * chosen once at class load, which fails with IllegalStateException when no suitable heap pool
 * exists.
 */
package de.pelravan.globals;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;

public class MemoryWarningSystem {
    public interface Listener  {
        public void memoryUsageLow(long usedMemory, long maxMemory);
    }
    
    /**
     * Copy-on-write, so listeners can be added or removed while a notification is iterating over
     * them.
     */
    private final Collection<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    
    public MemoryWarningSystem() {
        final NotificationEmitter emitter  = (NotificationEmitter) ManagementFactory.getMemoryMXBean();
        // Each instance registers its own JMX listener, so every instance logs and dispatches
        // independently.
        emitter.addNotificationListener(new NotificationListener() {
            public void handleNotification(Notification n, java.lang.Object hb) {
                final String notifType = n.getType();
                if ( MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED .equals(notifType) 
                	|| MemoryNotificationInfo.MEMORY_THRESHOLD_EXCEEDED .equals(notifType)) {
                    final long maxMemory = oldGenPool.getUsage().getMax();
                    final long usedMemory = oldGenPool.getUsage().getUsed();
                    if(MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED .equals(notifType))
                    	System.out.println("post garbage collection memory warning. used: "+usedMemory/(1024*1024)+"mb / threshold: "+oldGenPool.getUsageThreshold()/(1024*1024)+"mb / max: "+maxMemory/(1024*1024)+"mb");
                    else
                    	System.out.println("pre garbage collection memory warning. used: "+usedMemory/(1024*1024)+"mb / threshold: "+oldGenPool.getUsageThreshold()/(1024*1024)+"mb / max: "+maxMemory/(1024*1024)+"mb");

                    // Listeners fire on the post-collection threshold, or on the plain usage
                    // threshold only when the pool cannot report collection usage. The
                    // post-collection figure excludes garbage that the next collection frees.
                    if(MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED .equals(notifType) || !oldGenPool.isCollectionUsageThresholdSupported()) {
                    	for(Listener l : listeners) {
                    		l.memoryUsageLow(usedMemory, maxMemory);                    	
                    	}
                    }
                }
            }
        }, null, null);
    }
    
    public boolean addListener(Listener listener) {
        return listeners.add(listener);
    }
    
    public boolean removeListener(Listener listener) {
        return listeners.remove(listener);
    }
    
    /**
     * Must stay declared above oldGenPool: static initializers run in textual order, and
     * findOldGenPool would otherwise see this array as null.
     */
    private static final String[] OLD_GEN_CANDIDATES  =  {
			"G1 Old Gen",   
			"PS Old Gen",
			"CMS Old Gen",   
			"Tenured Gen"
    };
    private static final MemoryPoolMXBean oldGenPool  =  findOldGenPool();
    
    
    /**
     * Tries the named collector pools first. It then takes the first heap pool supporting
     * collection-usage thresholds, and otherwise remembers the first heap pool supporting plain
     * usage thresholds.
     */
    private static MemoryPoolMXBean findOldGenPool() {
    	
    	for(MemoryPoolMXBean mbean : ManagementFactory.getMemoryPoolMXBeans() ) {
			if(Arrays.asList(OLD_GEN_CANDIDATES).contains(mbean.getName()))
				return mbean;
		}
    	
        MemoryPoolMXBean found = null;
        for(MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            if(pool.getType() == MemoryType.HEAP && pool.isCollectionUsageThresholdSupported()) {
					found = pool;
					return found;
            }
            
            if(found == null && pool.getType() == MemoryType.HEAP && pool.isUsageThresholdSupported())
            	found = pool;
        }
        if(found != null)
        	return found;
        
        throw new IllegalStateException("Old/Tenured heap pool not found or thresholds not supported");
    }
    
    
    private static final boolean	usingCollectionThreshold;
    static {
    	usingCollectionThreshold = oldGenPool.isCollectionUsageThresholdSupported();
    }
    
    public static void setPercentageUsageThreshold(double percentage) {
        // Accepts (0, 1]; zero is excluded.
        if (percentage <= 0 || percentage > 1.0) {
            throw new IllegalArgumentException("Percentage not in range");
        }

        long maxMemory = oldGenPool.getUsage().getMax();
        System.out.println("determined memory limit "+maxMemory);
        // Example: with max 1000 MB and percentage 0.8, the usage threshold is 950 MB and the
        // collection threshold is 800 MB.
        long threshold = (long) (maxMemory * 0.95);
        long ctThreshold = (long) (maxMemory * percentage);
        if(oldGenPool.isUsageThresholdSupported()) {
        	oldGenPool.setUsageThreshold(threshold);
        }
        if(oldGenPool.isCollectionUsageThresholdSupported()) {
        	oldGenPool.setCollectionUsageThreshold(ctThreshold);        
        }
    }
    
}
