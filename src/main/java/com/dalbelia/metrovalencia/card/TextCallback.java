package com.dalbelia.metrovalencia.card;

public interface TextCallback
{
    /**
     * Both overloads are abstract, so every implementer must provide both.
     */
    void onText(String str);
    void onText(String str1, String str2);
}
