// Stand-in for the WiFi device: it checks the password and answers each LIST with the lines of a
// file. Run: java stubs/device/Device.java PORT PASSWORD NETWORKS_FILE
package device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Connections get separate threads; a wrong first line gets PWD ERR then closes; each LIST rereads
 * the file before END.
 */
public class Device
{
	public static void main(String[] args) throws IOException
	{
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		for(;;)
		{
			Socket socket = server.accept();
			new Thread(() -> serve(socket, args[1], Paths.get(args[2]))).start();
		}
	}

	static void serve(Socket socket, String password, Path networks)
	{
		try(socket)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
			if(!password.equals(in.readLine()))
			{
				out.println("PWD ERR");
				return;
			}
			out.println("OK");
			for(String line; (line = in.readLine()) != null; )
			{
				if(!line.equals("LIST")) continue;
				for(String network : Files.readAllLines(networks)) out.println(network);
				out.println("END");
			}
		}
		catch(IOException e)
		{
		}
	}
}
