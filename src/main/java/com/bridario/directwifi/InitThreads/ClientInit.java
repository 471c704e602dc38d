/*
 * Runs on its own thread, opens a TCP connection to port 4444 at Global's serverip, then closes it
 * at once without writing any data. Any failure is swallowed after the socket is closed.
 */
package com.bridario.directwifi.InitThreads;

import com.bridario.directwifi.Global;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class ClientInit extends Thread{

    private static final int SERVER_PORT = 4444;
    private InetAddress mServerAddr;

    public ClientInit(InetAddress serverAddress) {
        this.mServerAddr = serverAddress;
    }


    @Override
    public void run() {
        Socket socket = new Socket();
        try {
            socket.setReuseAddress(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }catch (Exception e){

        }
        try {
            // Binding with a null address takes an ephemeral port on any local address before
            // connecting.
            socket.bind(null);

            socket.connect(new InetSocketAddress(Global.getInstance().serverip, SERVER_PORT));

            //closing the connection
            socket.close();

        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }


}
