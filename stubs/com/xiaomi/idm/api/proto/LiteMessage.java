// Stand-in base for the IDM SDK's protobuf messages: plain fields written and read in the protobuf wire format.
package com.xiaomi.idm.api.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressWarnings("rawtypes")
public abstract class LiteMessage extends AbstractMessageLite {

    /** Fields by number: Integer, String or ByteString; null fields are left out. */
    protected abstract Object field(int number);

    protected abstract int fieldCount();

    /** Stores one field read from the wire; unknown numbers are skipped. */
    protected abstract void setField(int number, Object value);

    protected static <M extends LiteMessage> M parse(M message, byte[] data) throws InvalidProtocolBufferException {
        try {
            CodedInputStream in = CodedInputStream.newInstance(data);
            int tag;
            while ((tag = in.readTag()) != 0) {
                int type = tag & 7;
                if (type == 0) {
                    message.setField(tag >>> 3, in.readInt32());
                } else if (type == 2) {
                    message.setField(tag >>> 3, in.readBytes());
                } else {
                    in.skipField(tag);
                }
            }
            return message;
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e);
        }
    }

    protected static String str(Object value) {
        return value instanceof ByteString ? ((ByteString) value).toStringUtf8() : value == null ? "" : (String) value;
    }

    protected static ByteString bytes(Object value) {
        return value == null ? ByteString.EMPTY : (ByteString) value;
    }

    protected static int num(Object value) {
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public void writeTo(CodedOutputStream out) throws IOException {
        for (int i = 1; i <= fieldCount(); i++) {
            Object value = field(i);
            if (value instanceof Integer) {
                out.writeInt32(i, (Integer) value);
            } else if (value instanceof String) {
                out.writeString(i, (String) value);
            } else if (value instanceof ByteString) {
                out.writeBytes(i, (ByteString) value);
            }
        }
    }

    @Override
    public int getSerializedSize() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(buffer);
            writeTo(out);
            out.flush();
            return buffer.size();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    /**
     * Throws here, as do newBuilderForType(), toBuilder() and getDefaultInstanceForType() below,
     * unlike protobuf-generated messages, which return a working parser, builder and default
     * instance. Code that parses or copies these messages through those protobuf entry points
     * fails with UnsupportedOperationException under this stub, so only each class's own
     * parseFrom(byte[]) and the shown constructors and builders work.
     */
    @Override
    public Parser getParserForType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MessageLite.Builder newBuilderForType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MessageLite.Builder toBuilder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MessageLite getDefaultInstanceForType() {
        throw new UnsupportedOperationException();
    }
}
