package ssa;

final class ByteArrayRetVal
{
    private byte[] retBuf = null;
    private int remainingData = -1;

    private ByteArrayRetVal()
    {
    }

    public ByteArrayRetVal(byte[] retBuf,int remainingData)
    {
        this.retBuf = retBuf;
        this.remainingData = remainingData;
    }

    /**
     *
     * @return The amount of remaining data in the whole long data object
     */
    public int getRemainingDataLength()
    {
        return(this.remainingData);
    }

    /**
     *
     * @param retBuffer The buffer to be filled with the data contained in this
     * ByteArrayRetVal object
     * @param targetOffset The offset at which the data is copied to. length
     * of data copied is the length of the byte array contained in this return val object
     */
    public void getReturnBufferData(byte[] retBuffer, int targetOffset)
    {

        for(int i=0;i < retBuf.length && i+targetOffset < retBuffer.length;++i)
        {
            retBuffer[i + targetOffset] = retBuf[i];
        }

    }



}
