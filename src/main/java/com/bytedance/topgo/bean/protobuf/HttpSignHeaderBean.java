package com.bytedance.topgo.bean.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.MethodToInvoke;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.google.protobuf.Parser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class HttpSignHeaderBean {
  private HttpSignHeaderBean() {}

  public static void registerAllExtensions(ExtensionRegistryLite registry) {}
  public interface HttpSignHeaderOrBuilder extends MessageLiteOrBuilder {

    @Override
    MessageLite getDefaultInstanceForType();

    long getRootKeyVersion();

    ByteString getSigningKeySalt();

    long getSigningInputParams();

    ByteString getSigningResult();

    boolean isInitialized();
  }

  public static final class HttpSignHeader extends
          GeneratedMessageLite<HttpSignHeader, HttpSignHeader.Builder> implements HttpSignHeaderOrBuilder {
    private HttpSignHeader() {
      signingKeySalt_ = ByteString.EMPTY;
      signingResult_ = ByteString.EMPTY;
    }

    public static final int ROOT_KEY_VERSION_FIELD_NUMBER = 1;
    private long rootKeyVersion_;

    @Override
    public long getRootKeyVersion() {
      return rootKeyVersion_;
    }

    private void setRootKeyVersion(long value) {
      
      rootKeyVersion_ = value;
    }

    private void clearRootKeyVersion() {

      rootKeyVersion_ = 0L;
    }

    public static final int SIGNING_KEY_SALT_FIELD_NUMBER = 2;
    private ByteString signingKeySalt_;

    @Override
    public ByteString getSigningKeySalt() {
      return signingKeySalt_;
    }

    private void setSigningKeySalt(ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      
      signingKeySalt_ = value;
    }

    private void clearSigningKeySalt() {

      signingKeySalt_ = getDefaultInstance().getSigningKeySalt();
    }

    public static final int SIGNING_INPUT_PARAMS_FIELD_NUMBER = 3;
    private long signingInputParams_;

    @Override
    public long getSigningInputParams() {
      return signingInputParams_;
    }

    private void setSigningInputParams(long value) {
      
      signingInputParams_ = value;
    }

    private void clearSigningInputParams() {

      signingInputParams_ = 0L;
    }

    public static final int SIGNING_RESULT_FIELD_NUMBER = 4;
    private ByteString signingResult_;

    @Override
    public ByteString getSigningResult() {
      return signingResult_;
    }

    private void setSigningResult(ByteString value) {
      if (value == null) {
        throw new NullPointerException();
      }
      
      signingResult_ = value;
    }

    private void clearSigningResult() {

      signingResult_ = getDefaultInstance().getSigningResult();
    }

    public static HttpSignHeader parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static HttpSignHeader parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
              DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static HttpSignHeader parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static HttpSignHeader parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
              DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static HttpSignHeader parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static HttpSignHeader parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
              DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static HttpSignHeader parseFrom(InputStream input)
            throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static HttpSignHeader parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return GeneratedMessageLite.parseFrom(
              DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static HttpSignHeader parseDelimitedFrom(InputStream input)
            throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static HttpSignHeader parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(
              DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static HttpSignHeader parseFrom(CodedInputStream input)
            throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static HttpSignHeader parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
      return GeneratedMessageLite.parseFrom(
              DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(HttpSignHeader prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    HttpSignHeader, Builder> implements
            HttpSignHeaderOrBuilder {
      // Construct using com.bytedance.topgo.bean.protobuf.HttpSignHeaderBean.HttpSignHeader.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      @Override
      public long getRootKeyVersion() {
        return instance.getRootKeyVersion();
      }

      public Builder setRootKeyVersion(long value) {
        copyOnWrite();
        instance.setRootKeyVersion(value);
        return this;
      }

      public Builder clearRootKeyVersion() {
        copyOnWrite();
        instance.clearRootKeyVersion();
        return this;
      }

      @Override
      public ByteString getSigningKeySalt() {
        return instance.getSigningKeySalt();
      }

      public Builder setSigningKeySalt(ByteString value) {
        copyOnWrite();
        instance.setSigningKeySalt(value);
        return this;
      }

      public Builder clearSigningKeySalt() {
        copyOnWrite();
        instance.clearSigningKeySalt();
        return this;
      }

      @Override
      public long getSigningInputParams() {
        return instance.getSigningInputParams();
      }

      public Builder setSigningInputParams(long value) {
        copyOnWrite();
        instance.setSigningInputParams(value);
        return this;
      }

      public Builder clearSigningInputParams() {
        copyOnWrite();
        instance.clearSigningInputParams();
        return this;
      }

      @Override
      public ByteString getSigningResult() {
        return instance.getSigningResult();
      }

      public Builder setSigningResult(ByteString value) {
        copyOnWrite();
        instance.setSigningResult(value);
        return this;
      }

      public Builder clearSigningResult() {
        copyOnWrite();
        instance.clearSigningResult();
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new HttpSignHeader();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "rootKeyVersion_",
            "signingKeySalt_",
            "signingInputParams_",
            "signingResult_",
          };
          String info =
                  "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0003\u0002\n" +
                          "\u0003\u0003\u0004\n";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
            return DEFAULT_INSTANCE;
          }
        case GET_PARSER: {
            Parser<HttpSignHeader> parser = PARSER;
            if (parser == null) {
              synchronized (HttpSignHeader.class) {
                parser = PARSER;
                if (parser == null) {
                  PARSER = parser =
                          new GeneratedMessageLite.DefaultInstanceBasedParser<
                                  HttpSignHeader>(DEFAULT_INSTANCE);
                }
              }
            }
            return parser;
          }
        case GET_MEMOIZED_IS_INITIALIZED: {
            return (byte) 1;
          }
        case SET_MEMOIZED_IS_INITIALIZED: {
            return null;
          }
      }
      throw new UnsupportedOperationException();
    }


    private static final HttpSignHeader DEFAULT_INSTANCE;
    static {
      HttpSignHeader defaultInstance = new HttpSignHeader();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
              HttpSignHeader.class, defaultInstance);
    }

    public static HttpSignHeader getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile Parser<HttpSignHeader> PARSER;

    public static Parser<HttpSignHeader> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
