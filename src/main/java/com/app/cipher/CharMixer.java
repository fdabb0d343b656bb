/*
 * Updates slot (i+3)%4 of values and carries in place from products by 32718, taken modulo and
 * divided by 65535.
 */
package com.app.cipher;

public final class CharMixer
{

	public CharMixer()
	{
	}

	public static void mix(char values[], char carries[], int i)
	{
		char c = (char)((32718 * values[i % 4] + carries[(i + 2) % 4]) % 65535);
		carries[(i + 3) % 4] = (char)((32718 * values[(i + 3) % 4] + carries[(i + 2) % 4]) / 65535);
		values[(i + 3) % 4] = c;
	}
}
