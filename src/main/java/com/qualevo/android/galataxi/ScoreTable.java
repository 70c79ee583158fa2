package com.qualevo.android.galataxi;

import com.qualevo.android.library2.util.ByteConverter;

/**
 * Every slot is allocated in the constructor and reused, so entries are never null up to capacity.
 * count marks how many are in use.
 */
public final class ScoreTable extends ScoreRecord {
	public int count;
	public final int capacity;
	public StateSnapshot[] entries;	
	
	public ScoreTable() {
		this.capacity = 150 * WHGameActivity.recordingBlocks;
		this.entries = new StateSnapshot[this.capacity];
		
		for (int i = 0; i < this.capacity; i++) {
			this.entries[i] = new StateSnapshot();
		}
	
		this.reset();
	}
	
	/**
	 * This table's capacity is computed afresh, so source.count must not exceed it.
	 */
	public ScoreTable(ScoreTable source) {
		this();
		copyEntriesFrom(source);
	}	

	// finds the first entry from startIndex on whose time is at least time and copies it into frame
	public final int findEntry(final int time, final int startIndex, StateSnapshot frame) {
		int index = startIndex;
		
		if (index < count) {
			if (index >= (count - 1) && entries[index].time < time) {
				index = -1;
			} else {
				try {
					do {
						if (entries[index].time >= time) {
							try {
								entries[index].copyTo(frame);
							} catch (ArrayIndexOutOfBoundsException e) {
							}
	
							return index;
						}
						
						index++;
					} while (index < count);
					
					index = -1;
				} catch (ArrayIndexOutOfBoundsException e) {
					index = startIndex;
				}
			}
		} else {
			index = -1;
		}
		
		return index;
	}
	
	@Override
	public final void reset() {
		super.reset();
		this.count = 0;
	}
	
	/**
	 * Copies the ScoreRecord fields and the first count entries into this table's own objects.
	 */
	public final void copyEntriesFrom(ScoreTable source) {
		super.copyFrom(source);
		this.count = source.count;
		
		for (int i = 0; i < count; i++) {
			source.entries[i].copyTo(entries[i]);
		}
	}
	
	
	
	/**
	 * Input under 100 bytes is rejected, and a count outside 0 to capacity leaves count 0. The version
	 * bytes are read but not checked. When false is returned, count and the entries already read
	 * have been overwritten.
	 */
	public final boolean deserialize(byte[] data) {
		int length = data.length;
		
		if (length < 100) {
			return false;			
		}

		//  1 version
		byte[] version = new byte[2];
		System.arraycopy(data, 0, version, 0, 2);
		//  (skip version)
		
		//  2 entry count
		byte[] entryCount = new byte[4];
		System.arraycopy(data, 2, entryCount, 0, 4);
		count = ByteConverter.toInt(entryCount);
		if (count < 0 || count > capacity) {
			count = 0;
			return false;
		}
		
		int offset = 2 + 4;
		
		//  3 entries
		for (int i = 0; i < count; i++) {
			if ((offset + 25) > length) {
				return false;	
			}
			
			// Entry layout in bytes: time 4, x 2, y 2, angle 2, thrusting 1, passengerIndex 2,
			// stopIndex 2, node 2, fuel 2, phase 2, score 4, giving 25 in total. This must match
			// the order in serialize.
			byte[] entryBytes = new byte[25];
			System.arraycopy(data, offset, entryBytes, 0, 25);
			StateSnapshot state = entries[i];
			
			if (entryBytes.length == 25) {
				//  time
				byte[] value = new byte[4];
				System.arraycopy(entryBytes, 0, value, 0, 4);
				state.time = ByteConverter.toInt(value);
				
				//  x position
				value = new byte[2];
				System.arraycopy(entryBytes, 4, value, 0, 2);
				state.posX = ByteConverter.toShort(value);
				
				//  y position
				value = new byte[2];
				System.arraycopy(entryBytes, 6, value, 0, 2);
				state.posY = ByteConverter.toShort(value);
				
				//  angle
				value = new byte[2];
				System.arraycopy(entryBytes, 8, value, 0, 2);
				state.angle = ByteConverter.toShort(value);
				
				//  thrusting
				value = new byte[1];
				System.arraycopy(entryBytes, 10, value, 0, 1);
				// Only a byte of exactly 1 reads as true.
				state.thrusting = value[0] == 1;
				
				//  passengerIndex
				value = new byte[2];
				System.arraycopy(entryBytes, 11, value, 0, 2);
				state.passengerIndex = ByteConverter.toShort(value);
				
				//  stopIndex
				value = new byte[2];
				System.arraycopy(entryBytes, 13, value, 0, 2);
				state.stopIndex = ByteConverter.toShort(value);
				
				//  node
				value = new byte[2];
				System.arraycopy(entryBytes, 15, value, 0, 2);
				state.node = ByteConverter.toShort(value);
				
				//  fuel
				value = new byte[2];
				System.arraycopy(entryBytes, 17, value, 0, 2);
				state.fuel = ByteConverter.toShort(value);
				
				//  phase
				value = new byte[2];
				System.arraycopy(entryBytes, 19, value, 0, 2);
				state.phase = ByteConverter.toShort(value);
				
				//  score
				value = new byte[4];
				System.arraycopy(entryBytes, 21, value, 0, 4);
				state.score = ByteConverter.toInt(value);
			}
			
			offset += 25;			
		}
		
		return true;
	}
	
	public final byte[] serialize() {
		// Size is 6 + 25 * count; 3 entries gives 81 bytes. That is under the 100 deserialize
		// requires, so tables of 3 or fewer entries do not read back.
		byte[] container = new byte[2 + 4 + (count * 25)];
		
		//  1 version
		ByteConverter.write((short) 1, container, 0);
		
		//  2 entry count
		ByteConverter.write(count, container, 2);
		
		//  3 entries
		int offset = 2 + 4;
		
		for (int i = 0; i < count; i++) {
			StateSnapshot state = entries[i];
			
			//  time
			byte[] value = ByteConverter.toBytes(state.time);
			System.arraycopy(value, 0, container, offset, 4); 
			offset += 4;
			
			//  x position
			value = ByteConverter.toBytes(state.posX);
			System.arraycopy(value, 0, container, offset, 2);
			offset += 2;
			
			//  y position
			value = ByteConverter.toBytes(state.posY);
			System.arraycopy(value, 0, container, offset, 2);
			offset += 2;
			
			//  angle
			value = ByteConverter.toBytes(state.angle);
			System.arraycopy(value, 0, container, offset, 2);
			offset += 2;
			
			//  thrusting
			value = new byte[1];
			if (value.length > 0) value[0] = (state.thrusting) ? (byte) 1 : 0;
			System.arraycopy(value, 0, container, offset, 1);
			offset += 1;
			
			//  passengerIndex
			value = ByteConverter.toBytes(state.passengerIndex);
			System.arraycopy(value, 0, container, offset, 2);
			offset += 2;	
			
			//  stopIndex
			value = ByteConverter.toBytes(state.stopIndex);
			System.arraycopy(value, 0, container, offset, 2);
			offset += 2;	
			
			//  node
			value = ByteConverter.toBytes(state.node);
			System.arraycopy(value, 0, container, offset, 2);
			offset += 2;
			
			//  fuel
			value = ByteConverter.toBytes(state.fuel);
			System.arraycopy(value, 0, container, offset, 2);
			offset += 2;			
			
			//  phase
			value = ByteConverter.toBytes(state.phase);
			System.arraycopy(value, 0, container, offset, 2);
			offset += 2;
			
			//  score
			value = ByteConverter.toBytes(state.score);
			System.arraycopy(value, 0, container, offset, 4);
			offset += 4;
		}
		
		return container;
	}
	
}
