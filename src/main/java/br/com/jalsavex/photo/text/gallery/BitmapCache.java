/*
 * Holds the gallery entity list and frees the decoded images of entries far from a middle index.
 * The window spans totalItens positions on each side of middleIndex, and totalItens only grows
 * through updateTotal. runGarbageCollector clears each image outside [getMin, getMax) and marks
 * those entries for a fade-in on their next display.
 */
package br.com.jalsavex.photo.text.gallery;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapCache
{

    private List<GalleryEntity> listaItens      = new ArrayList<GalleryEntity>();
    private int                 middleIndex     = 0;
    private int                 totalItens;

    public BitmapCache(List<GalleryEntity> arrayList)
    {
        listaItens      = arrayList;
    }

    private void destroyBitmap(int index) // faz o gerenciamento do cache, limpando os objetos mais longe da visão
    {

        GalleryEntity entity = listaItens.get(index);
        if(entity.getImage() != null)
        {
            entity.img = null;
            entity.firstView = true;
        }
    }

    public void destroy() // Limpa toda a lista
    {
        final int size = listaItens.size();
        for (int index = 0; index < size; index++)
        {
            GalleryEntity entity = listaItens.get(index);
            if(entity.getImage() != null)
            {
                entity.img = null;
                entity.firstView = true;
            }
        }
        // Clears the list received in the constructor itself, since it was stored without copying.
        listaItens.clear();
    }

    public int getMax()
    {
        // Example: middleIndex 50, totalItens 12 and 100 items give a window of 38 up to 62, so
        // images at 0–37 and 62–99 are dropped.
        int max =  middleIndex + totalItens;
        return Math.min(listaItens.size(), max);
    }

    public int getMin()
    {
        return Math.max(0, middleIndex - totalItens);
    }

    public void setMiddleIndex(int i)
    {
        middleIndex = i;
    }

    public void runGarbageCollector()
    {
        int ini = getMin();
        for (int i=0; i < ini; i++) destroyBitmap(i);


        int fin = getMax();
        for (int i=fin; i < listaItens.size(); i++)
            destroyBitmap(i);
    }

    public Bitmap getBitmap(int index)
    {
        return listaItens.get(index).getImage();
    }

    public int size() {
        return listaItens.size();
    }

    public GalleryEntity getItem(int index) {
        return listaItens.get(index);
    }

    public int updateTotal(int total) {
        // Keeps the largest total seen, so the window never shrinks once the grid has shown more
        // cells.
        totalItens = Math.max(total, totalItens);
        return totalItens;
    }

}
