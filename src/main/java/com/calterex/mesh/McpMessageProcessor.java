/*
 * Turns incoming MCP packets into Handler messages through a static table keyed by opcode, or by
 * opcode and sub-code. Setup code calls newProcessor to register the message id to send, then
 * chains addField calls to describe where each value sits in the packet. Later, processEvent looks
 * up the event, rejects packets that end before the furthest field, and lets process copy each
 * field into a Bundle under its key. The table is static and shared by every caller, and
 * registering the same key twice replaces the earlier processor.
 */
package com.calterex.mesh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class McpMessageProcessor {

    private static final String TAG = "Mesh: McpMessageProcessor";
    
    protected enum FieldType { UNKNOWN, INT, LONG, BYTE_ARRAY, BYTE, BOOLEAN };
    
    /**
     * Describes where one value sits in the packet, and the type and Bundle key it is stored
     * under.
     */
    private class Field {
        public FieldType type;
        public int offset;
        public int length;
        public String name;
        
        public Field(FieldType type, int offset, int length, String name) {
            this.type = type;
            this.offset = offset;
            this.length = length;
            this.name = name;
        }        
    }
    
    private ArrayList<Field> fields = new ArrayList<Field>();
    private int mResponseMessage;
    private int mResponseLength;
    private static HashMap<Integer, McpMessageProcessor> processors = new HashMap<Integer, McpMessageProcessor>();

    
    protected static McpMessageProcessor newProcessor(byte opcode, int responseMessage) {
        McpMessageProcessor mp = new McpMessageProcessor();
        mp.mResponseMessage = responseMessage;
        // Minimum accepted packet length: 8 bytes, or the end of the furthest field added.
        mp.mResponseLength = MCP.MIN_PACKET_SIZE;
        // A single-opcode key is the opcode read unsigned, in the range 0 to 255, so a byte such
        // as 0x90 maps to 144.
        int event = opcode & 0x00FF;
        processors.put(event, mp);        
        return mp;        
    }
    
    protected static McpMessageProcessor newProcessor(byte opcode, byte subCode, int responseMessage) {
        McpMessageProcessor mp = new McpMessageProcessor();
        mp.mResponseMessage = responseMessage;
        mp.mResponseLength = MCP.MIN_PACKET_SIZE;
        // A two-byte key puts the opcode in the high byte: opcode 0x12 with sub-code 0x34 gives
        // 0x1234.
        int event = (opcode & 0x00FF) << 8 | (subCode & 0x00FF);
        processors.put(event, mp);        
        return mp;        
    }
    
    /**
     * Returns false both when no processor is registered and when the packet is too short; only
     * the too-short case is logged.
     */
    protected static boolean processEvent(int event, Handler clientHandler, Packet packet) {
        boolean found = false;
        if (processors.containsKey(event)) {
            McpMessageProcessor processor = processors.get(event);
            if (packet.getDataLength() < processor.mResponseLength) {
                Log.e(TAG, "MCP packet with opcode " + String.format("0x%x", event) + " is too short");
            } else {
                processors.get(event).process(clientHandler, packet);
                found = true;
            }
        }
        return found;
    }            
    
    protected McpMessageProcessor addField(FieldType type, int offset, int length, String key) {
        Field field = new Field(type, offset, length, key);
        fields.add(field);
        // Raises the minimum length to the end of this field: a field at offset 10 with length 4
        // rejects packets shorter than 14 bytes. It returns this so that calls can be chained.
        mResponseLength = Math.max(mResponseLength, offset + length);
        return this;
    }
    
    protected void process(Handler clientHandler, Packet packet) {
        // A processor with no fields sends the bare message id with no Bundle attached.
        Message msg = clientHandler.obtainMessage(mResponseMessage);
        if (fields.size() > 0) {
            Bundle b = new Bundle();
            // When there is any field, DEVICEID from the source address is added first, so a field
            // registered under the key DEVICEID would replace it.
            b.putInt("DEVICEID", packet.getIntField(MCP.HEADER.OFFSET_SRC_ADDR, MCP.HEADER.SRC_ADDR_LENGTH, true));
            Iterator<Field> iter = fields.iterator();
            while (iter.hasNext()) {
                Field field = iter.next();
                switch (field.type) {
                case INT:
                    b.putInt(field.name, packet.getIntField(field.offset, field.length, true));
                    break;
                case LONG:
                    b.putLong(field.name, packet.getLongField(field.offset, field.length, true));
                    break;                    
                case BYTE_ARRAY:
                    b.putByteArray(field.name, packet.getArrayField(field.offset, field.length, true));
                    break;                    
                case BYTE:
                    b.putByte(field.name, packet.getByteField(field.offset));
                    break;                    
                case BOOLEAN:
                    b.putBoolean(field.name, packet.getByteField(field.offset) > 0? true : false);
                    break;                    
                }
            }
            msg.setData(b);
        }
        msg.sendToTarget();        
    }    
    
    
}
