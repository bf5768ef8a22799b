/*
 * Deserializes objects while tolerating serialVersionUID differences. When the id in a stream's
 * class descriptor differs from that of the class loaded locally, the local descriptor is
 * returned, so reading goes on with the local class's layout. A mismatch is printed rather than
 * thrown.
 */
package com.cysanor.framework.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class CrDecompressibleInputStream extends ObjectInputStream {

	private static final String TAG = "CrDecompressibleInputStream";

	public CrDecompressibleInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected ObjectStreamClass readClassDescriptor() throws IOException,
			ClassNotFoundException {
		ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

		// Class.forName throws ClassNotFoundException when the class is absent, and that exception
		// reaches the caller.
		Class localClass = Class.forName(resultClassDescriptor.getName());
		if (localClass == null) {
			System.out.println("No local class for " + resultClassDescriptor.getName());
			return resultClassDescriptor;
		}
		ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);

		// lookup returns null for classes that are not serializable; in that case the stream
		// descriptor is kept.
		if (localClassDescriptor != null) {
			// only perform class version check if local descriptor exists
			long localSUID = localClassDescriptor.getSerialVersionUID();
			long streamSUID = resultClassDescriptor.getSerialVersionUID();
			if (streamSUID != localSUID) { // check for serialVersionUID
										   // mismatch.
				StringBuilder s = new StringBuilder("Overriding serialized class version mismatch: ");
				s.append("local serialVersionUID = ").append(localSUID);
				s.append(" stream serialVersionUID = ").append(streamSUID);
				InvalidClassException e = new InvalidClassException(s.toString());
				System.out.println("Potentially Fatal Deserialization Operation. " + e);
				resultClassDescriptor = localClassDescriptor;
			}
		}
		return resultClassDescriptor;
	}

}
