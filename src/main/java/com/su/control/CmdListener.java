/*
 * Handler for one server command id that parses the rest of that command.
 */
package com.su.control;

import java.io.DataInputStream;
import java.io.IOException;

// 监听特定的命令，自定义扩展的命令监听器可以提供单例性质的static方法getInstance()
public interface CmdListener {
	void execute(DataInputStream in) throws IOException;
	
	byte getCmdId();
}
