/*
 * Sends either a score upload or a plain request to an HTTP server on a background thread, and
 * copies the returned names and scores into the game's score table. request stores the type and
 * starts run only when no request is in flight. run posts a small binary body, reads a
 * length-prefixed reply and hands it to parseResponse. uploadStatus reports progress, and a
 * 30-second timer moves the game to its status screen if no reply arrives in time.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreUploader implements Runnable{
	int uploadStatus;
	int requestType;
	int score;
	String playerName;
	
	BowlingGame game;
	public ScoreUploader(BowlingGame game){
		this.game=game;
	}
	/**
	 * While status is 1 no second thread starts, but the new type is still stored and a running
	 * thread picks it up only if it has not yet written its body.
	 */
	synchronized void request(int type){
		requestType=type;
		if(uploadStatus!=1){
			uploadStatus=1;
			new Thread(this).start();
		}
	}
	public final void run() {
		uploadStatus=1;
		final String serverLocalIP="10.0.0.172";
		final String serverLocalPort="80";
		final String serverLocalUrl="http://"+serverLocalIP+":"+serverLocalPort+"/WebServlet";
		// System properties, when set, replace the default remote host and port.
		String ip=System.getProperty("ranking.server.ip");
		String port=System.getProperty("ranking.server.port");
		final String serverRemoteIP=ip!=null?ip:"203.0.113.5";
		final String serverRemotePort=port!=null?port:"8010";
		final String serverRemoteUrl="http://"+serverRemoteIP+":"+serverRemotePort+"/WebServlet";
		
		boolean isUseProxy=false;
		final Timer timer=new Timer();
		HttpConnection conn=null;
		try { 
			TimerTask task=new TimerTask(){
				public void run() {
					System.out.println("TimerTask");
					uploadStatus=9;
					game.gameState=BowlingGame.STATE_STATUS;
					game.setSoftKey(BowlingGame.SOFT_OK,BowlingGame.SOFT_NONE);
					game.setSoftKey(BowlingGame.SOFT_BACK,BowlingGame.SOFT_NONE);
					timer.cancel();
				}
			};
			// After 30 seconds (30*1*1000 ms) without a finished reply, the timer sets status 9,
			// STATE_STATUS and both soft keys to SOFT_NONE.
			timer.schedule(task,30*1*1000);
			if(isUseProxy){
				try {
					conn= (HttpConnection) Connector.open(serverLocalUrl,Connector.READ_WRITE,true);
				} catch (Exception e2) {
					// Statuses 2 and 3 separate a failed proxy open from a failed direct open;
					// cancelling the timer keeps it from overwriting them with 9.
					uploadStatus=2;
					timer.cancel();
					e2.printStackTrace();
					return;
				}
				conn.setRequestMethod(HttpConnection.POST);
				conn.setRequestProperty("X-Online-Host", serverRemoteIP+":"+serverRemotePort);
			}else{
				try {
					conn= (HttpConnection) Connector.open(serverRemoteUrl,Connector.READ_WRITE,true);
				} catch (Exception e2) {
					uploadStatus=3;
					timer.cancel();
					e2.printStackTrace();
					return;
				}
				conn.setRequestMethod(HttpConnection.POST);
			}
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Pragma", "no-cache");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			DataOutputStream os;
			os=conn.openDataOutputStream();
			
			// Type 2 sends marker byte 1, the score as a short (only its low 16 bits survive) and
			// the name in modified UTF-8; any other type sends marker byte 0 alone.
			if(requestType==2){
				os.writeByte(1);
				os.writeShort(score);
				os.writeUTF(playerName);
			}else{
				os.writeByte(0);
			}
			System.out.println("_ex=1");
			try {
				os.close();
				os=null;
			} catch (Exception e) {
			}
			int len;
			byte[]r=null;
			int c=0;

			DataInputStream is;
			// A reply other than 200 skips reading and leaves the timer running, so 30 seconds
			// later it sets status 9 and the status screen.
			c=conn.getResponseCode();
			if(c==HttpConnection.HTTP_OK){// 获得响应服务器请求，同意连接输入输出流
				System.out.println("_ex=2");
				is=conn.openDataInputStream();
				// The reply body starts with a signed 16-bit length; a negative one raises
				// IOException, which ends in status 9.
				len=is.readShort();
				System.out.println(len);
				if(len<0){
					throw new IOException("len="+len);
				}
				r=new byte[len];
				
				is.readFully(r);
				System.out.println("_ex=3");
				parseResponse(r);
				System.out.println("_ex=4");
				try {
					is.close();
					is=null;
				} catch (Exception e) {
					uploadStatus=8;
					System.out.println("_ex=");
					e.printStackTrace();
				}
				uploadStatus=10;
				timer.cancel();
			}
		} catch (IOException ex) { 
			uploadStatus=9;
			timer.cancel();
			System.out.println("IOException=");
			ex.printStackTrace();
		} finally {
			try {
				if(conn!=null)conn.close();
			} catch (IOException e) {
			}
		}
	}
	/**
	 * Reads a 16-bit count, then that many name and short score pairs, at most one per table slot.
	 * It writes them into the live array from getEntries, reusing existing entry objects, and
	 * saves nothing to the record store.
	 */
	void parseResponse(byte[] bytes) throws IOException{
	    try {
	    	DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			short count=dis.readShort();
			ScoreStore.Entry[] entries=game.scoreTable.getEntries();
			for(int i=0;i<count && i<entries.length;i++){
				String name=dis.readUTF();
				short score=dis.readShort();
				if(entries[i]==null){
					entries[i]=new ScoreStore.Entry(name, score);
				}else{
					entries[i].name=name;
					entries[i].score=score;
				}
				System.out.println(name+"---"+score);
			}
			dis.close();
			dis = null;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	
	}
}
