/*
 * Converts a single Bukkit ItemStack to and from a Base64 string by running it through Bukkit's
 * object streams. Neither method throws the exceptions it catches: each returns a small result
 * object that holds either the value or an error message. Callers should test the value for null,
 * because getMessage can itself be null.
 */
package me.draderix.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public final class ItemUtils {

	/**
	 * A null item stack means decoding failed, and errorMessage then says why when the exception
	 * gave a reason.
	 */
	public static final class DecodingResult {

		private final ItemStack itemStack;
		private final String errorMessage;

		public DecodingResult(ItemStack itemStack, String errorMessage) {
			this.itemStack = itemStack;
			this.errorMessage = errorMessage;
		}

		public ItemStack getItemStack() {
			return itemStack;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	public static final class EncodingResult {

		private final String encodedString;
		private final String errorMessage;

		public EncodingResult(String encodedString, String errorMessage) {
			this.encodedString = encodedString;
			this.errorMessage = errorMessage;
		}

		public String getEncodedString() {
			return encodedString;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}
	
	public static DecodingResult decodeItemStack(String encodedString) {
		try {
			if (encodedString == null) {
				return new DecodingResult(null, "Encoded string is null.");
			}
			// Input under 20 characters is turned away before any decoding.
			if (encodedString.length() < 20) {
				return new DecodingResult(null, "Encoded string is too short.");
			}
			// Base64 text that is not valid throws IllegalArgumentException, which the catch below
			// turns into an error result.
			byte[] serializedObject = Base64.getDecoder().decode(encodedString);
			ByteArrayInputStream in = new ByteArrayInputStream(serializedObject);
			BukkitObjectInputStream is = new BukkitObjectInputStream(in);
			ItemStack stack = (ItemStack) is.readObject();
			is.close();
			return new DecodingResult(stack, null); // No error message
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			return new DecodingResult(null, e.getMessage());
		}
	}

	public static EncodingResult encodeItemStack(ItemStack stack) {
		try {
			ByteArrayOutputStream io = new ByteArrayOutputStream();
			BukkitObjectOutputStream os = new BukkitObjectOutputStream(io);
			os.writeObject(stack);
			// The flush pushes the stream's buffered block data into the byte array; without it,
			// toByteArray could return a truncated object.
			os.flush();
			byte[] serializedObject = io.toByteArray();
			return new EncodingResult(Base64.getEncoder().encodeToString(serializedObject), null);
		} catch (IOException | IllegalArgumentException e) {
			return new EncodingResult(null, e.getLocalizedMessage());
		}
	}
}
