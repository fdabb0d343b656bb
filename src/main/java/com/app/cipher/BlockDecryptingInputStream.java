/*
 * Decrypts an underlying stream in 8-byte blocks: fillBuffer reads a whole block, and decryptBlock
 * runs BlockCipher with encrypt false using the KeySchedule's subkeys. In mode 2 decryptBlock also
 * chains each block to the previous ciphertext, starting from the IV. One byte of lookahead tells
 * whether the block just decrypted is the last, so its padding can be trimmed. The read, skip and
 * available methods all serve bytes from block between position and limit.
 */
package com.app.cipher;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BlockDecryptingInputStream extends FilterInputStream
{

	private byte block[];
	private byte chain[];
	private int limit;
	private int lookahead;
	private final int mode;
	private int position;
	private final int rounds;
	private byte savedChain[];
	private KeySchedule schedule;
	private int words[];

	public BlockDecryptingInputStream(InputStream stream, int key[], byte iv[], int roundCount, boolean unusedFlag, int mode)
		throws IOException
	{
		super(stream);
		// Max int marks that no lookahead byte has been read yet, since in.read() never returns
		// it.
		lookahead = 0x7fffffff;
		// Clamps rounds to 3..16, so 1 becomes 3 and 20 becomes 16.
		rounds = Math.min(Math.max(roundCount, 3), 16);
		block = new byte[8];
		chain = new byte[8];
		savedChain = new byte[8];
		words = new int[2];
		// Position equal to 8 marks the buffer as used up, so the first read fills a block.
		position = 8;
		limit = 8;
		this.mode = mode;
		if(mode == 2)
			System.arraycopy(iv, 0, chain, 0, 8);
		schedule = new KeySchedule(key, rounds, true, false);
	}

	@Override
	public final int available()
		throws IOException
	{
		fillBuffer();
		return limit - position;
	}

	private void decryptBlock()
	{
		// Mode 2 chains blocks: the ciphertext is kept to be XORed into the next decrypted block.
		if(mode == 2)
		{
			byte data[] = block;
			System.arraycopy(data, 0, savedChain, 0, data.length);
		}
		byte data[] = block;
		// Packs bytes 0-3 and 4-7 big-endian into the two words passed to BlockCipher.
		BlockCipher.process(data[0] << 24 & 0xffffff00 | data[1] << 16 & 0xff0000 | data[2] << 8 & 0xff00 | data[3] & 0xff, data[7] & 0xff | data[4] << 24 & 0xffffff00 | data[5] << 16 & 0xff0000 | data[6] << 8 & 0xff00, false, rounds, schedule.subkeys, schedule.sBoxes, words);
		int word = words[0];
		data[0] = (byte)(word >> 24);
		data[1] = (byte)(word >> 16);
		data[2] = (byte)(word >> 8);
		data[3] = (byte)word;
		word = words[1];
		data[4] = (byte)(word >> 24);
		data[5] = (byte)(word >> 16);
		data[6] = (byte)(word >> 8);
		data[7] = (byte)word;
		if(mode == 2)
		{
			for(int i = 0; i < 8; i++)
			{
				block[i] ^= chain[i];
			}

			System.arraycopy(savedChain, 0, chain, 0, savedChain.length);
		}
	}

	private int fillBuffer()
		throws IOException
	{
		if(lookahead == 0x7fffffff)
			lookahead = in.read();
		if(position == 8)
		{
			block[0] = (byte)lookahead;
			if(lookahead < 0)
				throw new IllegalStateException("unexpected block size");
			int filled = 1;
			do
			{
				// Loops because one read may return fewer bytes than asked; ending short means
				// truncated ciphertext.
				int count = in.read(block, filled, 8 - filled);
				if(count <= 0)
					break;
				filled += count;
			} while(filled < 8);
			if(filled < 8)
				throw new IllegalStateException("unexpected block size");
			decryptBlock();
			int next = lookahead = in.read();
			position = 0;
			// The last block's final byte holds the padding length.
			if(next < 0)
			{
				int padding = block[7] & 0xff;
				if(padding > 8)
					throw new IllegalStateException("unexpected padding");
				// A padding byte of 3 leaves 5 readable bytes; 0 leaves all 8.
				limit = 8 - padding;
			} else
			{
				limit = 8;
			}
		}
		return limit;
	}

	@Override
	public final boolean markSupported()
	{
		return false;
	}

	@Override
	public final int read()
		throws IOException
	{
		fillBuffer();
		int current = position;
		if(current >= limit)
			return -1;
		position = current + 1;
		return block[current] & 0xff;
	}

	@Override
	public final int read(byte buffer[], int offset, int length)
		throws IOException
	{
		int end = offset + length;
		for(int i = offset; i < end; i++)
		{
			fillBuffer();
			int current = position;
			if(current >= limit)
			{
				if(i == offset)
					return -1;
				// Returns the count copied so far, i - offset, once the stream ends mid-request.
				return length - (end - i);
			}
			position = current + 1;
			buffer[i] = block[current];
		}

		return length;
	}

	@Override
	public final long skip(long count)
		throws IOException
	{
		long skipped;
		for(skipped = 0L; skipped < count && read() != -1; skipped++)
		{
		}

		return skipped;
	}
}
