package com.bridario.directwifi.InitThreads;

import android.util.Log;

import com.bridario.directwifi.Dao.DatabaseManager;
import com.bridario.directwifi.models.IpDetails;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The group owner's thread on port 4444: each client that joins is kept in clients and in the
 * IpDetails row that SendMessageServer reads.
 */
public class ServerInit extends Thread {

    private static final int SERVER_PORT = 4444;
    public static ArrayList<InetAddress> clients = new ArrayList<InetAddress>();
    private ServerSocket serverSocket;

    @Override
    public void run() {
        clients.clear();
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new java.net.InetSocketAddress(SERVER_PORT));
            while (true) {
                Socket clientSocket = serverSocket.accept();
                InetAddress address = clientSocket.getInetAddress();
                if (!clients.contains(address)) {
                    clients.add(address);
                }
                try {
                    List<IpDetails> ips = DatabaseManager.getInstance().getIpDetailsDao().queryForAll();
                    DatabaseManager.getInstance().getIpDetailsDao().delete(ips);
                    IpDetails ipDetails = new IpDetails();
                    ipDetails.setClientIp(address.getHostAddress());
                    DatabaseManager.getInstance().getIpDetailsDao().create(ipDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.v("ServerInit", "Client joined: " + address.getHostAddress());
                clientSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
