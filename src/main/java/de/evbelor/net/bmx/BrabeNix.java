package de.evbelor.net.bmx;

import de.pelravan.globals.HexUtils;
import de.pelravan.globals.bmx.BMXPackets;
import de.pelravan.globals.bmx.BMXTelegram;
import de.pelravan.globals.jobdata.BMXBasicJobData;
import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;
import de.pelravan.globals.utils.ByteConv;
import de.pelravan.globals.utils.ParserInterface;
import de.evbelor.net.bmx.interfaces.IBMXConnection;
import de.evbelor.net.bmx.interfaces.IBMXListener;

import java.util.Date;
import java.util.Random;

import javax.swing.event.EventListenerList;

/**
 * verwaltet die TCP-Verbindung an BMX bzw. NETdesign Visualisierungen
 * 
 * beinhaltet eine Connectionklasse (BrabeNixThread) die sich ständig um den Socket kümmert
 * und liest alle BMX.Daten und löst die Events aus um andere Module zu benachrichtigen
 * 
 *
 */
public class BrabeNix implements IBMXConnection {
	public static int RECONNECT_TIME = 10*1000;

	/**
	 * Feature-Flag für die AddressTable
	 */
	public static final int FEATURE_ADDRESS_TABLE = 1;
	public static final int FEATURES_ALL = FEATURE_ADDRESS_TABLE;

	/**
	 * aktivierte Features
	 */
	protected int features = FEATURE_ADDRESS_TABLE;

	protected String hostname;
	protected int port;
	protected String clientname;
	protected int loginType;
	protected String loginId;
	protected boolean online = false;

	protected boolean enocean_online = false;
	protected boolean easywave_online = false;

	protected BrabeNixThread con;
	protected BMXAddressTable addressTable;

	protected ParserInterface enOceanParser;
	protected ParserInterface udpParser;
	protected ParserInterface easyWaveParser;

	protected Random random = new Random();

	private static final byte[] PONG_PACKET = BMXPackets.constructPongPacket();


	/**
	 * BrabeNix
	 * 
	 * @param hostname
	 * @param port
	 * @param clientname
	 * @param loginType
	 * @param loginId
	 */
	public BrabeNix(String hostname, int port, String clientname, int loginType, String loginId) {
		this.hostname = hostname;
		this.port = port;
		this.clientname = clientname;
		this.loginType = loginType;
		this.loginId = loginId;
	}

	/**
	 * Feature aktivieren/deaktivieren
	 * 
	 * @param feature
	 * @param enabled
	 */
	public void setFeature(int feature, boolean enabled) {
		if (enabled) features |= feature;
		else features &= ~feature&FEATURES_ALL;
	}

	/**
	 * prüfen, ob Feature aktiviert
	 * 
	 * @param feature
	 * @return
	 */
	public boolean isFeatureEnabled(int feature) {
		return (features & feature) > 0;
	}

	/**
	 * EnOcean Parser
	 * 
	 * @param enOceanParser
	 */
	public void setEnOceanParser(ParserInterface enOceanParser){
		this.enOceanParser = enOceanParser;
	}

	/**
	 * UDPMonitor Parser
	 * 
	 * @param udpParser
	 */
	public void setUDPMonitorParser(ParserInterface udpParser){
		this.udpParser = udpParser;
	}

	/**
	 * EasyWave Parser
	 * 
	 * @param easyWaveParser
	 */
	public void setEasyWaveParser(ParserInterface easyWaveParser){
		this.easyWaveParser = easyWaveParser;
	}

	/**
	 * gibt an, ob über die Verbindung gesendet werden darf
	 * 
	 * @return
	 */
	public boolean isOnline(){
		return this.online;
	}

	/**
	 * Connected?
	 * 
	 * @return
	 */
	public boolean isConnected() {
		if(con == null) return false;
		return con.isAlive();
	}

	/***************************************************************
	 ***************************************************************
	 ******************** ENOCEAN SUPPORT **************************
	 ***************************************************************
	 **************************************************************/

	/**
	 * Enocean Status
	 * 
	 * @return
	 */
	public boolean getEnOceanStatus(){
		return this.enocean_online;
	}

	/**
	 * EnOcean Online
	 * 
	 * @param enocean_online
	 */
	public void setEnOceanOnline(boolean enocean_online){
		if(this.enocean_online == enocean_online) return;

		this.enocean_online = enocean_online;

		if(enocean_online) sendPacket(BMXPackets.constructEnOcean(3,new byte[0]));
		else sendPacket(BMXPackets.constructEnOcean(4,new byte[0]));
	}


	/**
	 * EasyWave Status
	 * 
	 * @return
	 */
	public boolean getEasyWaveStatus(){
		return this.easywave_online;
	}

	/**
	 * EasyWave Online
	 * 
	 * @param easywave_online
	 */
	public void setEasyWaveOnline(boolean easywave_online) {
		if(this.easywave_online == easywave_online) return;

		this.easywave_online = easywave_online;

		if(easywave_online) sendPacket(BMXPackets.constructEasyWave(3,new byte[0]));
		else sendPacket(BMXPackets.constructEasyWave(4,new byte[0]));
	}

	/***************************************************************
	 ***************************************************************
	 ************************ Adress Table *************************
	 ***************************************************************
	 **************************************************************/

	/**
	 * requests addresstable from server
	 * 
	 * @throws IllegalStateException
	 */
	public void enableAdressTable() throws IllegalStateException {
		enableAdressTable(true);
	}

	/**
	 * requests addresstable from server
	 * 
	 * @param requestTable
	 * @throws IllegalStateException
	 */
	public void enableAdressTable(boolean requestTable) throws IllegalStateException {
		//feature enabled?
		if(!isFeatureEnabled(FEATURE_ADDRESS_TABLE)) return;
		if(!isOnline()) throw new IllegalStateException("Socket must be set online first! (BrabeNix.setOnline(true)");
		System.out.println("creating address table");
		addressTable = new BMXAddressTable();
		if(requestTable) {
			System.out.println("initiating address table");
			sendPacket(BMXPackets.constructGetTeleTabelle());
		}
	}

	public BMXAddressTable getAddressTable() {
		return addressTable;
	}

	public boolean addressTableEnabled(){
		return addressTable != null;
	}

	public boolean addressTableIsCompleted() {
		return addressTable.isCompleted();
	}

	/***************************************************************
	 ***************************************************************
	 ************************* EVENT HANDLER ***********************
	 ***************************************************************
	 **************************************************************/

	protected EventListenerList bmxListeners = new EventListenerList();

	/**
	 * BMXListener an das Package anhängen
	 * 
	 * @param listener
	 */
	public void addBMXListener(IBMXListener listener){
		bmxListeners.add(IBMXListener.class, listener);
	}

	/**
	 * BMXListener auf das Package entfernen
	 * 
	 * @param listener
	 */
	public void removeBMXListener(IBMXListener listener){
		bmxListeners.remove(IBMXListener.class, listener);
	}

	/***************************************************************
	 ***************************************************************
	 ******************* PACKET SENDER/EXECUTER ********************
	 ***************************************************************
	 **************************************************************/

	//BMX-Server-Angaben
	private String serverName;
	private String serverVersion;
	private String protocol;
	private double protocolVersion;

	/**
	 * parses a BMX package...
	 * 
	 * this method must be called on each data received
	 * to keep the APIs realtime capability GUI & user 
	 * calculations like addresstable building should be 
	 * done via Threads
	 * 
	 * @param packet
	 * @param data_count
	 */
	@Override
	public void parsePacket(byte[] packet, int data_count) {

		int befehl = (packet[2] & 0xff) | (packet[3] & 0xff)<< 8;

		switch(befehl){
		case 0:{
			// Server-Identifikation
			byte subCommand = packet[4];

			byte[] stringbytes = new byte[data_count-8-1];
			System.arraycopy(packet,8,stringbytes,0,data_count-8-1);

			switch(subCommand){
			case 0: this.serverName = new String(stringbytes); break;
			case 1: this.serverVersion = new String(stringbytes); break;
			case 2: this.protocol = new String(stringbytes); break;
			case 3: this.protocolVersion = Double.parseDouble(new String(stringbytes).trim()); break;

			}

			break;
		}

		case 2:
			System.out.println("Got disconnect. Authentication not yet enabled?");
			closeSocket();
			break;

		case 4:{
			BMXTelegram tele = new BMXTelegram(packet);

			sendTelegramToListeners(tele);
			break;}

		case 6:{
			BMXTelegram tele = new BMXTelegram(packet,true);

			//check if write zieltab
			if(tele.getAddress() == 0 && tele.getDate() == 0.0){
				//empty telegram = end of addresstable
				if(addressTable != null) addressTable.addressTableCompleted();
				addressTableCompleted();
			}else{
				//not addresstable stopper
				if(addressTable != null) addressTable.insertTelegram(tele);
			}

			//$Create Telegram
			sendTelegramToListeners(tele);

			break;}

		//Bus offline
		case 9:{
			System.err.println(clientname+": Bus offline");
			break;
		}

		case 10:{
			System.err.println(clientname+": got ping... sending pong");
			sendPacket(PONG_PACKET);
			break;
		}

		case 11:{
			System.err.println(clientname+": got pong...");
			break;
		}

		case 0x0008: //unhandled
			break;

		//########################NETDESGIN LISTENER####################################
		//####################################################################################

		case 30:{
			int System_line = ByteConv.byte2long(packet,4) ;
			// Stringbytes aus dem Packet reinladen ...
			int bytepointer = 8;
			StringBuilder sb = new StringBuilder();
			while(bytepointer < 255 && packet[bytepointer] != 0){
				sb.append((char)packet[bytepointer]);
				bytepointer++;}

			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.getSystem(System_line,sb.toString());
			break;}

		case 43:{
			BMXTelegram tele = new BMXTelegram(packet,true);
			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.getTraceListe(tele);
			break;}

		case 53:{
			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.setConfig(packet,data_count);
			break;}

		case 101:{
			//packet mehr als ein byte?
			byte[] rest = new byte[packet.length-2];
			System.arraycopy(packet,2,rest,0,rest.length);

			//als JobData einlesen
			BMXBasicJobData itm_nodata = new BMXBasicJobData(rest);
			if(itm_nodata.getLibID() != null){
				//$Create Event Call
				IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : listenerlist)
					listener.getAutoListe(itm_nodata);
			}

			break;}

		case 102:{
			//packet mehr als ein byte?
			byte[] rest = new byte[packet.length-4];
			System.arraycopy(packet,4,rest,0,rest.length);
			if(rest.length == 0) break;

			//als JobData einlesen
			BMXJobData itm_data = new BMXJobData(rest);
			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.getAutoItem(itm_data);

			break;}

		case 100:{
			/* 0		: 0x00
			 * 1		: 0x00
			 * 2 		: len
			 * 3		: len
			 * 4,5,6,7  : lib-id
			 * 8		: lib-name
			 * ...
			 */
			//Informationen auslesen
			byte[] ids = new byte[4];
			System.arraycopy(packet,4,ids,0,ids.length);

			//name auslesen
			byte[] stringbytes = new byte[packet.length-9];
			System.arraycopy(packet,8,stringbytes,0,packet.length-9);

			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.getAutoPossibility(new LibID(ids),new String(stringbytes));
			break;}

		case 103:{
			//Informationen auslesen
			byte[] ids = new byte[4];
			System.arraycopy(packet,4,ids,0,ids.length);

			//name auslesen
			byte[] stringbytes = new byte[packet.length-9];
			System.arraycopy(packet,8,stringbytes,0,packet.length-9);

			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.storeAutoItem(ids,new String(stringbytes));
			break;}

		case 104:{
			//Informationen auslesen
			byte[] ids = new byte[4];
			System.arraycopy(packet,4,ids,0,ids.length);

			//name auslesen
			byte[] stringbytes = new byte[packet.length-9];
			System.arraycopy(packet,8,stringbytes,0,packet.length-9);

			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.addAutoItem(ids,new String(stringbytes));
			break;}

		case 105:{
			//Informationen auslesen
			byte[] ids = new byte[4];
			System.arraycopy(packet,4,ids,0,ids.length);

			//name auslesen
			byte[] stringbytes = new byte[packet.length-9];
			System.arraycopy(packet,8,stringbytes,0,packet.length-9);

			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.deleteAutoItem(ids,new String(stringbytes));
			break;}

		case 110:{
			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.changeAutoItem();
			break;}

		case 123:{
			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.getCrypto(packet);
			break;}

		case 124:{
			/*FILTERBYTE 0/1 */
			short filterbyte = (short)((packet[4] & 0xFF) | ((packet[5] & 0xff)<<8));

			//TELEGRAMM
			byte[] telestring = new byte[packet.length-34-4];
			System.arraycopy(packet,38,telestring,0,telestring.length);
			BMXTelegram tele = new BMXTelegram(telestring,true);
			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.getTraceListeFiltered(filterbyte,tele);
			break;}

		case 125:{
			/* [Data]
			 * 4 state
			 * 5 0x00
			 * 6 0x00
			 * 7 0x00
			 * 
			 * state: 00: Alarmgroup nicht aktiviert
			 * 10: Alarm gruppe aktiviert
			 * 
			 * ...
			 * 
			 * 0x1E,0x00,ALARMGRUPPENID,0x00,0x00,0x00,0x00
			 * */
			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.rapData(packet[4]);
			break;}

		case 126:{
			/* [Data]
			 * 4 Sommerzeit?
			 * 5 0x00
			 * 6 0x00
			 * 7 0x00
			 * 
			 * 
			 * 8 ...
			 * Sonnenaufgang/untergang: Minuten seit 00:00 Uhr String
			 * 
			 * ...
			 * */

			String[] minuteres = ByteConv.byte2string(packet,8,packet.length-8).split(" ");
			if(minuteres.length != 2) break;

			short sonnauf = Short.parseShort(minuteres[0]);

			//$Create Event Call
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.getAstroFunc(sonnauf,packet[4],minuteres[1]);
			break;}

		case 131:{
			int switchData = packet[4]&0xFF | ((packet[5]&0xFF)<<8);
			
			switch(switchData){
			case 1:					
				int time = ByteConv.byte2long(packet,6);
				int device_count = ByteConv.byte2long(packet,10);
				int pos = 6+4+4;

				if(device_count < 0 || device_count > (packet.length - pos) / 8) break;

				System.out.println("1Wire Device Count: "+device_count+" (time: "+time+")");

				String[] codeLines = new String[device_count];
				for(int dev = 0; dev < device_count; dev++){
					int family = packet[pos++]&0xFF;					
					codeLines[dev] = HexUtils.bytesToHex(packet, pos++, 1)+"."+HexUtils.bytesToHex(packet, pos, 6);
					pos += 6;
				}

				//create event
				IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
				for(IBMXListener listener : listenerlist)
					listener.oneWireQueryDevices(codeLines);
				break;				
			}
			
			break;}

		case 132:{			
			if((packet[4]&0xFF | ((packet[5]&0xFF)<<8)) == 3){
				if(udpParser != null){
					udpParser.parse(packet, 20);
				}
			}

			break;}

		case 129:{
			int switchData = packet[4]&0xff | ((packet[5]&0xff)<<8);
			if(switchData == 1){
				if(enOceanParser != null){
					enOceanParser.parse(packet,9);
				}
			}		 
			break;}

		case 134:{
			if(easyWaveParser == null) break;			

			int switchData = packet[4]&0xff | ((packet[5]&0xff)<<8);			
			switch(switchData){
				case 1:
				case 6:
				case 8:
					easyWaveParser.parse(packet,0);
					break;	

				default: 
					break;
			}		 
			break;}

		case 127:{
			System.out.println(clientname+": ANSWER TO GETPARAMETER");
			break;	
		}

		default:{
			System.out.println("Unbekanntes Datenpaket angekommen: Befehl: "+befehl+" Länge: "+data_count);
			break;
		}
		}
	}

	/***************************************************************
	 ***************************************************************
	 *************************** SOCKET  ***************************
	 ***************************************************************
	 *
	 **************************************************************/

	/**
	 * opens the socket, login, ... connection to BMX
	 * 
	 * open ConnectionThread for Socket Receive IO
	 * 
	 * @return
	 */
	@Override
	public boolean openSocket(){
		System.out.println(clientname+": creating bmx connection to "+hostname+":"+port);

		if(con != null && con.isAlive()) con.interrupt();
		con = new BrabeNixThread(this);

		boolean port_free = con.openSocket(hostname,port);
		if (port_free) {

			sendPacket(BMXPackets.constructBMXIdentification(0,clientname));
			sendPacket(BMXPackets.constructBMXIdentification(1,clientname));
			sendPacket(BMXPackets.constructBMXIdentification(2,clientname));
			sendPacket(BMXPackets.constructBMXIdentification(3,clientname));

			if(enocean_online) sendPacket(BMXPackets.constructEnOcean(3, new byte[] {}));
			if(easywave_online) sendPacket(BMXPackets.constructEasyWave(3, new byte[] {}));

			if (loginType != 0) {
				if( this.loginId == null ){
					System.out.println("preventing BMX Auth attempt without loginId");
					con.disableReconnect();
					con.endConnection();					
					return false;
				}

				sendPacket(BMXPackets.constructAuthPacket(loginType,loginId));
			}

			//Event: SocketConnectionOpened
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.socketConnectionOpened();

		}

		return port_free;
	}

	/**
	 * openSocket with reconnect option
	 * 
	 * @param retry
	 * @return
	 */
	public boolean openSocket(boolean retry) {
		if(retry){
			while(!openSocket()){
				if(loginType != 0 && loginId == null) return false;
				try {
					Thread.sleep(RECONNECT_TIME);
				} catch (InterruptedException e) {
					//PROCESS INTERRUPTED BY CALLING CLASS
					return false;
				}
			}

			return true;
		}

		return openSocket();
	}	

	/**
	 * Verbindung wird als aktiv/inaktiv betrachtet
	 * 
	 * @param online
	 * @return
	 */
	public boolean setOnline(boolean online){
		//send error if is already online
		if (online && this.online) {
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.onlineFailed(new BMXException(clientname+": BrabeNix is already online!"));
		}

		//send error if is already offline
		if (!online && !this.online) {
			IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
			for(IBMXListener listener : listenerlist)
				listener.onlineFailed(new BMXException(clientname+": BrabeNix is already offline!"));
		}

		if(online){
			sendPacket(BMXPackets.constructOnlinePacket(clientname));
			this.online = true;
		}else{
			sendPacket(BMXPackets.constructOfflinePacket());
			// send disconnect package to finish BMX connection
			sendPacket(BMXPackets.constructDisconnectPacket());

			this.online = false;
		}

		//wait a bit for data to be sent
		try {Thread.sleep(20);} catch (InterruptedException e) {}

		return true;
	}

	/**
	 * Event Handler for lost connections via ConnectionThreads run method
	 */
	@Override
	public void socketConnectionInterrupted() {
		//$Interface-Event call
		IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : listenerlist)
			listener.socketConnectionLost();

		System.out.println(clientname+": BrabeNix lost... trying to reconnect.");

		if(con != null && con.isAlive()) con.interrupt();

		/*
		 * Spawn new tcp-connection thread with randomized waiting time
		 */
		new Thread(this.getClass().getName()){

			@Override
			public void run() {
				//settings for reconnect
				boolean connected = false;

				//try to reconnect using the BrabeNix.RECONNECT_TIME Constant
				while(true){
					IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
					for(IBMXListener listener : listenerlist)
						listener.socketConnectionLost();

					System.out.println(clientname+": "+	this.getName()+" "+this.getId()+" "+	new Date() + " reconnect to "+hostname+" failed. Trying again in " + (BrabeNix.RECONNECT_TIME/1000) + " seconds.");

					try {
						Thread.sleep(RECONNECT_TIME+random.nextInt(900+1)+100);
						connected = openSocket();
					} catch (InterruptedException e) {
					}

					//notify listeners: reconnect cycle
					IBMXListener[] listenerlist1 = bmxListeners.getListeners(IBMXListener.class);
					for(IBMXListener listener : listenerlist1)
						listener.socketReconnecting();

					// connected?
					if(isInterrupted() || connected) break;
				}

				/*
				 * reconnected && !interrupted() 
				 * => trigger events & set online
				 */
				if(!isInterrupted() && (con != null) && con.isAlive()){
					//set online
					BrabeNix.this.online = false;
					setOnline(true);

					//refresh tele-address-table
					if(addressTable != null) sendPacket(BMXPackets.constructGetTeleTabelle());

					//Event: SocketConnectionEstablished
					IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
					for(IBMXListener listener : listenerlist)
						listener.socketConnectionEstablished();
				}
			}
		}.start();
	}

	/**
	 * closes opened TCP Socket
	 */
	public boolean closeSocket(){
		System.out.println(clientname+": closing bmx socket");

		if (con != null) {
			con.disableReconnect();
			setOnline(false);
			con.endConnection();
		}
		return true;
	}

	/**
	 * sendet ein Packet ueber den socket
	 * 
	 * @param packet
	 */
	public void sendPacket(byte[] packet){
		if(packet == null) return;

		if(con != null){
			con.sendPacket(packet);
		}

		//APIListeners informieren über einen abgehenden JobTrigger
		IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : listenerlist)
			listener.sentBMXData(packet);
	}

	/***************************************************************
	 ***************************************************************
	 ************************* Middle Level ************************
	 ***************************************************************
	 *
	 **************************************************************/

	/**
	 * ermittelt Telegram aus der Telegramm Tabelle
	 * 
	 * @param gadd
	 * @return BMXTelegram
	 */
	public BMXTelegram getTelegramForAddress(int gadd) {
		return addressTable == null ? null : addressTable.getTelegramForAddress(gadd);
	}

	/**
	 * sendet ein Telegram an alle Listener
	 * 
	 * @param tele
	 */
	private void sendTelegramToListeners(BMXTelegram tele){
		IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : listenerlist)
			listener.getTelegram(tele);

		if(addressTable != null) addressTable.insertTelegram(tele);
	}

	/**
	 * sendet einen Adresstabellen -Status
	 * 
	 * @param lines_status_counter
	 * @param lines_status_maximum
	 */
	@Override
	public void sendAddressTableStatus(int lines_status_counter,int lines_status_maximum){
		//Event senden
		IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : listenerlist)
			listener.addressTableStatus(lines_status_counter,lines_status_maximum);
	}

	@Override
	public void addressTableCompleted(){
		//Event senden
		IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : listenerlist)
			listener.addressTableCompleted();
	}

	/****************************************************************
	 ****************************************************************
	 ***************************** Errors ***************************
	 ****************************************************************
	 ***************************************************************/

	@Override
	public void socketDisconnectionFailed(Exception e) {
		IBMXListener[] listenerlist = bmxListeners.getListeners(IBMXListener.class);
		for(IBMXListener listener : listenerlist)
			listener.socketDisconnectionFailed(e);

		//print exception
		e.printStackTrace();
	}

	/**
	 * Getters -  Server Informationen
	 */
	public String getServerName(){
		return serverName;
	}

	public String getServerVersion(){
		return serverVersion;
	}

	public String getProtocol(){
		return protocol;
	}

	public Double getProtocolVersion(){
		return protocolVersion;
	}

	/**
	 * gibt den BrabeNixClientName zurück
	 * 
	 * @return
	 */
	public String getClientName() {
		return clientname;
	}
}
