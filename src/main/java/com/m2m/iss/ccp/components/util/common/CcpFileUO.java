package com.m2m.iss.ccp.components.util.common;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;

/**
 * Util operation of file
 * 
 */
public class CcpFileUO {
    /**
     * instance
     */
    private static CcpFileUO instance = new CcpFileUO();

    /**
     * 
     * constructor
     */
    private CcpFileUO() {

    }

    /**
     * get instance
     * 
     * @return CcpFileUO
     */
    public static CcpFileUO getInstance() {
        return instance;
    }

    /**
     * set instance
     * 
     * @param newInstance newInstance
     */
    public static void setInstance(CcpFileUO newInstance) {
        instance = newInstance;
    }

    /**
     * file to byte readFile(String sFileName)
     * 
     * @param sFileName sFileName
     * @return value in byte[]
     */
    public byte[] File2byte(String sFileName) {
        byte[] data = null;
        FileInputStream fis = null;
        try {
            // Open the File for reading
            File f = new File(sFileName);
            fis = new FileInputStream(f);
            ByteArrayOutputStream osr = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int count = 0;
            while ((count = fis.read(bytes)) != -1) {
                osr.write(bytes, 0, count);
            }
            data = osr.toByteArray();
            fis.close();
            osr.close();
        } catch (IOException e) { // catch the exception
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }
        return data; // return the byte[] data of the file
    }

    /**
     * byte to file WriteBytesToFile(file, byte[])
     * 
     * @param data BufferedImage data
     * @param sFilePath sFilePath
     * @param filename filename
     */
    public void byte2File(BufferedImage data, String sFilePath, String filename) {
        try {
            File filePath = new File(sFilePath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            ImageIO.write(data, "jpeg", new File(sFilePath + File.separator + filename));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * byte to file
     * 
     * @param data byte[]
     * @param filePath filePath
     */
    public void byte2File(byte[] data, String filePath) {
        OutputStream output = null;
        BufferedOutputStream bufferedOutput = null;
        try {
            // Opens an output stream to the File specified
            File file = new File(filePath);
            if (!file.exists() && file.getParentFile() != null) {
                // Create the folder
                file.getParentFile().mkdirs();
            }
            output = new FileOutputStream(file);
            // Prepare buffered OutputStream
            bufferedOutput = new BufferedOutputStream(output);
            // Write bytes to file
            bufferedOutput.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Close the Stream
        finally {
            if (bufferedOutput != null) {
                try {
                    // close the OutputStream
                    bufferedOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    // close the OutputStream
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * byte to file
     * 
     * @param data byte[]
     * @param sFilePaths sFilePaths
     * @param filename filename
     */
    public void byte2File(byte[] data, String sFilePaths, String filename) {
        OutputStream output = null;
        BufferedOutputStream bufferedOutput = null;
        try {
            // Opens an output stream to the File specified
            File filePath = new File(sFilePaths);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File file = new File(sFilePaths + File.separator + filename);
            output = new FileOutputStream(file);
            // Prepare buffered OutputStream
            bufferedOutput = new BufferedOutputStream(output);
            // Write bytes to file
            bufferedOutput.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Close the Stream
        finally {
            if (bufferedOutput != null) {
                try {
                    // close the OutputStream
                    bufferedOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    // close the OutputStream
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * create file
     * 
     * @param strPath strPath
     */
    public void creatDirectory(String strPath) {
        if (strPath == null) {
            return;
        }
        File file = new File(strPath);
        if (file.exists()) {
            return;
        }

        file.mkdirs();
    }

    /**
     * delete directory
     * 
     * @param strPath strPath
     */
    public void deleteDirectory(String strPath) {
        File file = new File(strPath);
        if (!file.exists()) {
            return;
        }
        if (!file.isFile()) {
            int numOfFiles = file.listFiles().length;
            if (numOfFiles != 0) {
                // delete the file of the folder
                File[] files = file.listFiles();
                for (File temp : files) {
                    deleteDirectory(temp.getAbsolutePath());
                }
            }
        }
        deleteFile(strPath);
    }

    /**
     * delete file
     * 
     * @param strPath strPath
     */
    public void deleteFile(String strPath) {
        File file = new File(strPath);
        if (!file.exists()) {
            return;
        }
        // delete file
        file.delete();
    }

    /**
     * file to byte readFile(String sFileName)
     * 
     * @param sFileName sFileName
     * @return value in byte[]
     */
    public byte[] file2byte(String sFileName) {
        FileInputStream fis = null;
        try {
            File f = new File(sFileName);
            fis = new FileInputStream(f);
            BufferedImage img = null;
            img = ImageIO.read(fis);
            if (img == null) { // not a recognised image format
                return null;
            }
            byte[] image = ((DataBufferByte) img.getData().getDataBuffer()).getData();
            byte[] newImage;
            // scale factor derived from the raw data size in units of 100KB
            float magnify = (float) Math.sqrt(Math.max(1, image.length / 102400));
            int width = (int) (img.getWidth() / magnify);
            int height = (int) (img.getHeight() / magnify);
            BufferedImage newImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            newImg.getGraphics().drawImage(img, 0, 0, width, height, null);
            fis.close();
            ByteArrayOutputStream osr = new ByteArrayOutputStream();
            ImageIO.write(newImg, "jpeg", osr);
            newImage = osr.toByteArray();
            return newImage; // return the byte[] data of the file

        } catch (IOException e) { // catch the exception
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * format path
     * 
     * @param strPath strPath
     * @return String
     */
    public String formatPath(String strPath) {
        if (strPath == null) {
            return null;
        }
        strPath = strPath.replace("\\", "/");
        strPath = strPath.replace("//", "/");
        strPath = strPath.replace("/./", "/");
        return strPath;
    }

    /**
     * obtain the directory
     * 
     * @param strPath strPath
     * @return List<String>
     */
    public List<String> getDirectorys(String strPath) {
        List<String> list = new ArrayList<String>();
        if (strPath == null) {
            return list;
        }
        File file = new File(strPath);
        if (!file.exists()) {
            return list;
        }

        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                list.add(f.getName());
            }
        }

        return list;
    }

    /**
     * get all file name from the folder
     * 
     * @param strDirectoryPath strDirectoryPath
     * @return List<String>
     */
    public List<String> getFileNames(String strDirectoryPath) {
        List<String> list = new ArrayList<String>();
        if (strDirectoryPath == null) {
            return list;
        }
        File file = new File(strDirectoryPath);
        if (!file.exists()) {
            return list;
        }

        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                continue;
            }

            list.add(f.getName());
        }

        return list;
    }

    /**
     * get properties
     * 
     * @param strFile strFile
     * @return Properties
     * @throws IOException IOException
     */
    public Properties getProperties(String strFile) throws IOException {
        Properties properties = new Properties();

        BufferedInputStream bufferReader = null;
        try {
            bufferReader = new BufferedInputStream(new FileInputStream(strFile));
            properties.load(bufferReader);
        } catch (IOException e) {
            throw e;
        } finally {
            IOUtils.closeQuietly(bufferReader);
        }

        return properties;
    }

    /**
     * determine is exist
     * 
     * @param path path
     * @return boolean
     */
    public boolean isExist(String path) {
        return new File(path).exists();
    }

    /**
     * Determine whether the string can be used as a file name on your system
     * 
     * @param filename filename
     * @return boolean
     */
    public boolean isValidFileName(String filename) {
        if (filename == null || filename.length() > 255) {
            return false;
        } else {
            return filename
                    .matches("[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]|[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");
        }
    }


    /**
     * read file to string
     * 
     * @param filepath local path
     * @return string
     * @throws IOException IOException
     */
    @SuppressWarnings("resource")
    public String read2String(String filepath) throws IOException {
        File f = new File(filepath);
        FileInputStream fis = new FileInputStream(f);
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(fis));
            String _line = null;
            while ((_line = br.readLine()) != null) {
                sb.append(_line);
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return sb.toString();
    }

    /**
     * load file
     * 
     * @param strFile strFile
     * @return String
     * @throws IOException IOException
     */
    public String readFile(String strFile) throws IOException {
        if (strFile == null) {
            return null;
        }

        FileInputStream fis = null;
        try {
            File file = new File(strFile);
            if (!file.exists()) {
                return null;
            }

            fis = new FileInputStream(file);
            InputStreamReader fr = new InputStreamReader(fis, "GBK");
            BufferedReader br = new BufferedReader(fr);
            StringBuffer sb = new StringBuffer();
            String str = "";
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            return sb.toString();
        } catch (IOException e) {
            throw e;
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

    }

    /**
     * write string to local file
     * 
     * @param content string
     * @param strFile strFile
     * @throws FileNotFoundException FileNotFoundException
     * @throws UnsupportedEncodingException UnsupportedEncodingException
     * @throws IOException IOException
     */
    public void saveFile(String content, String strFile)
            throws FileNotFoundException, UnsupportedEncodingException, IOException {
        if (content == null) {
            return;
        }
        if (strFile == null) {
            return;
        }

        File file = new File(strFile);
        if (!file.exists() && file.getParentFile() != null) {
            // Create the folder
            file.getParentFile().mkdirs();
        }

        // Opens an output stream to the File specified
        OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(file), "gbk");
        try {
            w.write(content);
            w.flush();
        } finally {
            w.close();
        }
    }

    /**
     * write bytes to local file
     * 
     * @param content content
     * @param strFile strFile
     * @param size size
     * @throws IOException IOException
     */
    public void saveFile(byte[] content, String strFile, int size) throws IOException {
        if (content == null) {
            return;
        }
        if (strFile == null) {
            return;
        }
        File file = new File(strFile);
        if (!file.exists() && file.getParentFile() != null) {
            // Create the folder
            file.getParentFile().mkdirs();
        }
        BufferedOutputStream oot = new BufferedOutputStream(new FileOutputStream(file));
        try {
            oot.write(content, 0, size);
            oot.flush();
        } finally {
            oot.close();
        }
    }

    /**
     * set properties
     * 
     * @param strFile strFile
     * @param key key
     * @param name name
     * @param comments comments
     * @throws IOException IOException
     */
    public void setProperty(String strFile, String key, String name, String comments) throws IOException {
        Properties prop = this.getProperties(strFile);
        prop.setProperty(key, name);
        BufferedOutputStream writer = null;
        try {
            writer = new BufferedOutputStream(new FileOutputStream(strFile));
            prop.store(writer, comments);
        } catch (IOException e) {
            throw e;
        } finally {
            IOUtils.closeQuietly(writer);
        }

    }
}
