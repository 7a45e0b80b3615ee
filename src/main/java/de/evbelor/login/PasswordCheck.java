package de.evbelor.login;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

public class PasswordCheck {

	public static final int MAX_SCORE = 15; // max score for sum of entropy bits and shannon entropy score
	public static final double THRESHOLD_ALLOWED = 0.6; // minimum score that is allowed
	
	/**
	 * create score for given password with minimum length of 8 characters   
	 * @param pw password to check 
	 * @return score between 0 (insecure) and 1 (very secure)
	 */
	public static double check(String pw) {
		return check(pw, 8);
	}
	
	/**
	 * create score for given password 
	 * 
	 * This method provides an analysis how secure a given password may count and will return a score
	 * between 0 (insecure) and 1 (very secure) by calculation complexity and Shannon entropy
	 *  
	 * 
	 * @param pw
	 * @param minPwLength
	 * @return
	 */
	public static double check(String pw, int minPwLength) {
		int score = 0;
		
		int length = pw.length();
		if (length < minPwLength)
			return 0;
		
		int charsetSize = 0;
		if(pw.matches(".*[a-z]+.*"))
			charsetSize += 26;
		if(pw.matches(".*[A-Z]+.*"))
			charsetSize += 26;
		if(pw.matches(".*\\d+.*"))
			charsetSize += 10;
		if(pw.matches(".*[äÄöÖüÜß]+.*"))
			charsetSize += 7;
		if(pw.matches(".*[\\-!\\[\\]\\(\\)\\*\\+\\.\\$\\{\\}\\\\/]+.*"))
			charsetSize += 14;
		
		long entropyBits = Math.round(log2( Math.pow(charsetSize, length)));
		double entropyScore = getShannonEntropy(pw);
		entropyScore = Math.round(entropyScore * 100) / 100.0d;
		
		if(entropyBits > 27) // word
			score += 2;
		if(entropyBits > 35) // short sentence
			score += 2;
		if(entropyBits > 49) // sentence
			score += 2;
		if(entropyBits > 60) // paragraph
			score += 2;
		if(entropyBits > 79) // few paragraphs
			score += 2;
		
		if(entropyScore > 1)  // repeating char
			score += 1;
		if(entropyScore > 2)  // simple word
			score += 1;
		if(entropyScore > 2.25)  // medium word
			score += 1;
		if(entropyScore > 2.75)  // complex word
			score += 1;
		if(entropyScore > 3.25)  // good entropy
			score += 1;
		

		return Math.round(score / (double) MAX_SCORE * 10) / 10.0d;
	}
	
	
	/**
	 * get Shannon entropy score of given text
	 * 
	 * @param text
	 * @return
	 */
	public static double getShannonEntropy(String text) {
		
		if(text == null || text.isEmpty())
			return 0;
		
		double entropy = 0.0;
		double p;
		HashMap<Character, Integer> m = new HashMap<>();
		int size = 0;
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if(m.containsKey(c))
				m.put(c, m.get(c) + 1);
			else {
				m.put(c, 1);				
			}
			size++;
		}
		
		Set<Entry<Character, Integer>> es = m.entrySet();
		for(Entry<Character, Integer> entry : es)
		{
			p = entry.getValue() / (double) size;
			entropy += p * log2(p);
		}
		
		return -entropy;
	}
	
	private static double log2(double a) {
		return Math.log(a) / Math.log(2);
	}

}
