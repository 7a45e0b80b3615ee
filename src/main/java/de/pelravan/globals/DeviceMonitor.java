/*
 * A timer task samples the system load average and memory figures from /proc on each run. It
 * appends one reading per sample to each of two bounded histories that keep the latest LIMIT
 * entries, dropping the oldest. A single instance is handed out by create(), and readers get the
 * live history lists through the synchronized getters. When /proc/meminfo is absent, memory
 * entries are still recorded, with only the Java heap total and a timestamp filled in.
 */
package de.pelravan.globals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.TimerTask;

@SuppressWarnings("serial")
public class DeviceMonitor extends TimerTask {
	
	public static final String FILE_MEMORY_INFO = "/proc/meminfo";

	public static final String FILE_CPU_LOAD="/proc/loadavg";

	private final CPUPoll		cpu	= new CPUPoll();
	private final MemoryPoll	mem	= new MemoryPoll();

	private final LimitedQueue<CPULoad>		cpu_load_history	= new LimitedQueue<>(LIMIT);
	private final LimitedQueue<MemoryLoad>	mem_history			= new LimitedQueue<>(LIMIT);
	
	/**
	 * Lazily set by create(); every call after the first returns this same object.
	 */
	private static DeviceMonitor INSTANCE=null;
	
	/**
	 * 3*60 = 180 readings kept per history.
	 */
	static final int LIMIT=3*60;

	
	private DeviceMonitor() {
	}
	
	public static DeviceMonitor create() {
		if(INSTANCE==null) {
			INSTANCE=new DeviceMonitor();
		}		
		return INSTANCE;
	}
	
	@Override
	public void run() {
		try {
			// Catching here keeps an IOException from escaping run(), so one failed sample does
			// not end the task.
			cpu.poll();
			mem.poll();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized LimitedQueue<CPULoad> getCpu_load_history() {
		return cpu_load_history;
	}

	public synchronized LimitedQueue<MemoryLoad> getMem_history() {
		return mem_history;
	}

	/**
	 * LinkedList that evicts from the head after each add(). With limit 180, the 181st add removes
	 * the first element, so the list holds the newest 180 in insertion order.
	 */
	public static class LimitedQueue<E> extends LinkedList<E> {
		private final int limit;
	 
		public LimitedQueue(int limit) {
			this.limit = limit;
		}
	 
		@Override
		public synchronized boolean add(E o) {
			super.add(o);
			// A loop rather than a single remove also trims a list that had grown past the limit
			// through other LinkedList methods.
			while (size() > limit) { 
				super.remove(); 
			}
			return true;
		}
	}
	
	private static class MemoryLoad {
		private int used=0;
		private int free=0;
		private long javatotal=0L;
		private long timestamp=0L;

		public MemoryLoad() {
		}

		public int getUsed() {
			return used;
		}

		public void setUsed(int used) {
			this.used = used;
		}

		public int getFree() {
			return free;
		}

		public void setFree(int free) {
			this.free = free;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public long getJavatotal() {
			return javatotal;
		}

		public void setJavatotal(long javatotal) {
			// Runtime.totalMemory() reports bytes; dividing by 1024 stores KiB, the unit
			// /proc/meminfo uses.
			this.javatotal = javatotal/1024;
		}
	}

	private static class CPULoad {
		private float avg1min=0.0f;
		private long timestamp=0L;

		public CPULoad() {
		}

		public float getAvg1min() {
			return avg1min;
		}

		public void setAvg1min(float avg1min) {
			this.avg1min = avg1min;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		
		
	}
	
	class MemoryPoll {
		BufferedReader br = null;
		File f=new File(FILE_MEMORY_INFO);
		String line;
		
		Runtime runtime = Runtime.getRuntime();
		MemoryLoad load;
		
		public MemoryPoll() {
		}

		public void poll() throws IOException {
			// A fresh MemoryLoad per poll, so each history entry is a separate object and is never
			// rewritten by later polls.
			this.load=new MemoryLoad();
			
			if(f.exists()) {
				try {
					br = new BufferedReader(new FileReader(f));
		
					int memTotal = 0, memFree = 0, buffers = 0, cached = 0;
					
					String[] ss;
					int c = 0;
					// stop once all four values have been read
					while (c < 4 && (line = br.readLine()) != null) {
						ss = line.trim().split("\\s+");
						// Lines without a value field are skipped and do not count toward the
						// four.
						if (ss.length < 2)
							continue;
				
						if ("MemTotal:".equals(ss[0])) {
							memTotal = Integer.parseInt(ss[1]);
							c++;
						} else if ("MemFree:".equals(ss[0])) {
							memFree = Integer.parseInt(ss[1]);
							c++;
						} else if ("Buffers:".equals(ss[0])) {
							buffers = Integer.parseInt(ss[1]);
							c++;
						} else if ("Cached:".equals(ss[0])) {
							cached = Integer.parseInt(ss[1]);
							c++;
						}
					}
					// buffers and page cache count as free memory
					memFree = memFree + buffers + cached;
		
					this.load.setFree(memFree);
					this.load.setUsed(memTotal - memFree);
				} catch (IOException e) {
					System.err.println("Unable to get memory info");
				} finally {
					try {
						// br is still null when opening the file failed; the resulting exception
						// is swallowed here.
						br.close();
					} catch (Exception e2) {
					}
				}
			}

			// Runs whether or not /proc/meminfo exists, so every poll adds exactly one entry to
			// the memory history.
			this.load.setJavatotal(runtime.totalMemory());
			this.load.setTimestamp(System.currentTimeMillis());
			
			getMem_history().add(this.load);
		}

		
	}
	
	private class CPUPoll {
		BufferedReader br = null;
		File f=new File(FILE_CPU_LOAD);
		String line;
		String[] info;
		
		CPULoad load;
		
		public CPUPoll() {
		}

		public void poll() throws IOException {
			
			if(f.exists()) {
				try {
			     br = new BufferedReader(new FileReader(f));
				  line = br.readLine().trim();
				  info =line.split("\\s");
				} catch (IOException e) {
				  System.err.println("Unable to get cpu info because of io error "+e.getMessage());
				  return;
				}
				catch (Exception e) {
					System.err.println("Unable to get cpu info because of some strange error");
					e.printStackTrace();
					return;
				} finally {
					try {
						br.close();
					} catch (Exception e2) {
					}
				}
			}

			if(info!=null&&info.length>0) {
				this.load=new CPULoad();
				// The first field is the one-minute average; commas become dots before parsing, so
				// "0,52" is read as 0.52.
				this.load.setAvg1min(Float.parseFloat(info[0].replace(",", ".")));
				this.load.setTimestamp(System.currentTimeMillis());
				getCpu_load_history().add(this.load);
			}
		}
		
	}
	
}
