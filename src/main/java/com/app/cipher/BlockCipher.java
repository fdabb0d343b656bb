/*
 * Runs a Feistel-style block transform on two 32-bit words, using caller-supplied subkeys and four
 * S-box tables indexed by each byte of the mixed word, and writes the result to out[0] and out[1].
 */
package com.app.cipher;

public final class BlockCipher
{

	public BlockCipher()
	{
	}

	// Feistel rounds over the key schedule's subkeys and S-boxes; without encrypt the subkeys are applied in reverse order.
	public static void process(int left, int right, boolean encrypt, int rounds, int subkeys[], int sBoxes[][], int out[])
	{
		if(!encrypt)
			reverseWords(subkeys);
		for(int round = 0; round < rounds; round++)
		{
			int mixed = left ^ subkeys[round];
			int partial = sBoxes[0][mixed >>> 24] + sBoxes[1][mixed >>> 16 & 0xff];
			left = right ^ (sBoxes[2][mixed >>> 8 & 0xff] ^ partial) + sBoxes[3][mixed & 0xff];
			right = mixed;
		}

		int outRight = left ^ subkeys[subkeys.length - 2];
		int outLeft = right ^ subkeys[subkeys.length - 1];
		// Reversing again restores the caller's subkey array, which decryption reorders in place.
		if(!encrypt)
			reverseWords(subkeys);
		out[0] = outLeft;
		out[1] = outRight;
	}

	private static void reverseWords(int words[])
	{
		for(int i = 0; i < words.length / 2; i++)
		{
			int swap = words[i];
			words[i] = words[(words.length - i) - 1];
			words[(words.length - i) - 1] = swap;
		}
	}
}
